/*
 * Base application that keeps a static application context and a foreground flag and supplies
 * shared services to the screens. It reads preferences, notification settings, login state and
 * purchase configuration, and it holds the push device id. Its purchase-view factory and
 * side-panel hooks return null or a default intent unless a subclass overrides them.
 */
package app.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.internal.ServerProtocol;

import app.purchase.core.PurchaseAppUser;
import app.purchase.core.PurchaseLibrary;

import app.preferences.PreferenceStore;

import sk.quavania.android.base.activities.LoginDialogActivity;
import sk.quavania.android.base.entities.notification.NotificationSettings;
import sk.quavania.library.dev.DevConsole;

public abstract class BaseApplication extends Application implements PurchaseLibrary.PurchaseViewFactory {
	/**
	 * Set in onCreate, so getAppContext returns null before the application has been created.
	 */
	static Context appContext;
	public static boolean inForeground;
	private String deviceId;

	public static Context getAppContext() {
		return appContext;
	}

	public static boolean isInForeground() {
		return inForeground;
	}

	@Override
	public Intent createMyTicketsIntent(Context context) {
		return null;
	}

	@Override
	public Intent createQuickPurchaseIntent(Context context) {
		return new Intent(context, LoginDialogActivity.class);
	}

	@Override
	public View createView(Context context, LayoutInflater inflater, ViewGroup layout, boolean showTitle) {
		return null;
	}

	/**
	 * Returning null tells BaseActivity.updateSidePanel to keep the panel's current content.
	 */
	public View createSidePanel(BaseActivity baseActivity, FrameLayout sidePanel) {
		return null;
	}

	public PurchaseAppUser getConfig() {
		return PurchaseLibrary.getInstance().getAppUser();
	}

	public PreferenceStore getPreferences() {
		// Each call opens the same private store, so values written by saveNotificationSettings
		// are read back here.
		return PreferenceStore.open(getApplicationContext(), "appPreferences2", MODE_PRIVATE);
	}

	public String getPushDeviceId() {
		return deviceId;
	}

	public NotificationSettings getNotificationSettings() {
		// The string is null until saveNotificationSettings has stored one; NotificationSettings
		// receives it unchanged.
		String jsonStr = getPreferences().get("Notification", String.class);
		return new NotificationSettings(jsonStr);
	}

	public boolean isLoggedIn() {
		return PurchaseLibrary.getInstance().isLoggedIn();
	}

	public void setPushDeviceId(String deviceId) {
		this.deviceId = deviceId;
		DevConsole.setDebugValue("Device ID", deviceId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		// The tracker is built only when a subclass enables tracking and gives a non-zero resource
		// id.
		if(isTrackingEnabled() && getTrackerResId() !=0){
			AnalyticsTracker tracker = new AnalyticsTracker(this,getTrackerResId(), getTrackingId());
		}

		Log.i("Test", "Facebook api: " + ServerProtocol.getDefaultAPIVersion());
	}

	protected String getTrackingId() {
		return null;
	}

	protected int getTrackerResId(){
		return 0;
	}

	protected boolean isTrackingEnabled() {
		return false;
	}

	/**
	 * Saves at once so a later getNotificationSettings call sees the new JSON.
	 */
	public void saveNotificationSettings(String jsonStr) {
		PreferenceStore pref = getPreferences();
		pref.put("Notification", jsonStr);
		pref.save();
	}
}
