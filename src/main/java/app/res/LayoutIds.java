/*
 * Gives constant names to the layout ids of the base frame and base layout, the notification and
 * notification settings screens, the logout and login dialogs and the login blocks of each
 * provider.
 */
package app.res;

import sk.quavania.android.R;

/**
 * Layout resource ids.
 */
public final class LayoutIds {
	public static final int frame_base = R.layout.frame_base;
	public static final int layout_base = R.layout.layout_base;
	public static final int activity_logout_dialog = R.layout.activity_logout_dialog;
	public static final int activity_notification = R.layout.activity_notification;
	public static final int activity_notification_settings = R.layout.activity_notification_settings;
	public static final int item_notification_type = R.layout.item_notification_type;
	/**
	 * Each login provider comes in a full and a compact layout, listed here in pairs.
	 */
	public static final int login_facebook = R.layout.login_facebook;
	public static final int login_facebook_compact = R.layout.login_facebook_compact;
	public static final int login_google = R.layout.login_google;
	public static final int login_google_compact = R.layout.login_google_compact;
	public static final int login_quavania = R.layout.login_quavania;
	public static final int login_quavania_compact = R.layout.login_quavania_compact;
	public static final int activity_login_dialog = R.layout.activity_login_dialog;
}
