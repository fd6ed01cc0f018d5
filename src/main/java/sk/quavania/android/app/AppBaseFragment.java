package sk.quavania.android.app;

import app.purchase.core.ui.base.BaseFragment;

public class AppBaseFragment  extends BaseFragment {
    /**
     * Uses the same cast as the activity, so the application object must be an App.
     */
    public App getApp() {
        return (App) getContext().getApplicationContext();
    }
}
