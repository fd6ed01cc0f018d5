/*
 * Thin PurchaseActivity subclass for dialog-style screens: it exposes the App object, renames the
 * base close button, primary button and message-resource accessors, returns the activity itself
 * from both context getters, and leaves the init hooks empty.
 */
package sk.quavania.android.app;

import android.content.Context;

import sk.quavania.android.purchase.app.PurchaseActivity;

import sk.quavania.library.ui.widget.Button;
import sk.quavania.library.ui.widget.CircleButton;

public class AppDialogActivity extends PurchaseActivity {
    public App getApp() {
        // The cast fails with ClassCastException if the running Application is not App.
        return (App) getAppContext().getApplicationContext();
    }

    public App getAppState() {
        return getApp();
    }

    public Context getContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public CircleButton getCloseButton() {
        return getCircleButton();
    }

    public Button getActionButton() {
        return getPrimaryButton();
    }

    public void showMessage(int message) {
        showMessageResource(message);
    }

    /**
     * The dialog frame is bound in onCreate, so these have nothing left to do.
     */
    protected void initDialog() {
    }

    protected void initHeader() {
    }

    protected void initViews() {
    }

    protected void initErrorDialog() {
    }
}
