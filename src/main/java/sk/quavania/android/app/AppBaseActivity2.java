package sk.quavania.android.app;

import app.base.PurchaseApplication;

public class AppBaseActivity2 extends PurchaseApplication {
    /**
     * Throws ClassCastException unless the application object is an App.
     */
    public App getApp() {
        return (App) getAppContext().getApplicationContext();
    }
}
