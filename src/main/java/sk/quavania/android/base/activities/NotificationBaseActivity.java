/*
 * Entry screen opened from a push notification. onCreate reads a parcelable "data" extra and a
 * boolean "init" extra. When init is true, a subclass shows the notification. Otherwise the main
 * screen is opened and this activity finishes. Any activity result that comes back here also opens
 * the main screen and finishes.
 */
package sk.quavania.android.base.activities;

import android.content.Intent;
import android.os.Bundle;

import app.res.LayoutIds;
import app.base.BaseApplication;

import sk.quavania.android.base.entities.notification.NotificationData;
import sk.quavania.android.purchase.app.PurchaseActivity;

/**
 * Base activity for push notifications. Reads notification data from the intent
 * and either shows the notification or opens the main screen.
 */
public abstract class NotificationBaseActivity extends PurchaseActivity {

    protected NotificationData notificationData;
    protected boolean initialized;

    /**
     * With no intent or no extras, notificationData stays null and initialized stays false, so
     * onCreate opens the main screen.
     */
    protected void readIntentExtras() {
        if (getIntent() == null) {
            return;
        }

        if (getIntent().getExtras() == null) {
            return;
        }

        notificationData = getIntent().getExtras().getParcelable("data");
        initialized = getIntent().getExtras().getBoolean("init");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for any request or result code, so every sub-activity started from here ends
        // on the main screen.
        openMainScreen();
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();

        setContentView(LayoutIds.activity_notification);

        // The layout is already set, so showNotification can use its views.
        if (initialized) {
            showNotification();
        } else {
            openMainScreen();
            finish();
        }
    }

    public BaseApplication getAppState() {
        return (BaseApplication) getApplicationContext();
    }

    protected abstract void openMainScreen();

    protected abstract void showNotification();
}
