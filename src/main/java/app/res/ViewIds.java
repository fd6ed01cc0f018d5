/*
 * Gives constant names to the view ids of the base frame (toolbar, drawer, side menu, top and
 * bottom panels, loading view and logo), the notification settings screen, and the login, register
 * and reset password screens.
 */
package app.res;

import sk.quavania.android.R;

/**
 * View ids.
 */
public final class ViewIds {
	/**
	 * The top and bottom panels each have a container id and a button id.
	 */
	public static final int bottomPanelButton = R.id.bottomPanelButton;
	public static final int bottomPanelContainer = R.id.bottomPanelContainer;
	public static final int contentContainer = R.id.contentContainer;
	/**
	 * drawable_logo and logo are two distinct view ids.
	 */
	public static final int drawable_logo = R.id.drawable_logo;
	public static final int drawerLayout = R.id.drawerLayout;
	public static final int frameBase = R.id.frameBase;
	public static final int loadingContainer = R.id.loadingContainer;
	public static final int logo = R.id.logo;
	public static final int logoContainer = R.id.logoContainer;
	public static final int progressView = R.id.progressView;
	public static final int side_menu_container = R.id.side_menu_container;
	public static final int toolbar = R.id.toolbar;
	public static final int toolbarLayout = R.id.toolbarLayout;
	public static final int topPanelButton = R.id.topPanelButton;
	public static final int topPanelContainer = R.id.topPanelContainer;
	public static final int notification_types_container = R.id.notification_types_container;
	public static final int notification_types_label = R.id.notification_types_label;
	public static final int sound_checkbox = R.id.sound_checkbox;
	public static final int vibrate_checkbox = R.id.vibrate_checkbox;
	public static final int email_field = R.id.email_field;
	public static final int facebook_login_button = R.id.facebook_login_button;
	public static final int google_sign_in_button = R.id.google_sign_in_button;
	/**
	 * The password field has separate ids for its show and hide buttons.
	 */
	public static final int hide_password_button = R.id.hide_password_button;
	public static final int login_button = R.id.login_button;
	public static final int password_field = R.id.password_field;
	public static final int reset_password = R.id.reset_password;
	public static final int show_password_button = R.id.show_password_button;
	/**
	 * The login, register and reset screens each have their own fragment id.
	 */
	public static final int login_fragment = R.id.login_fragment;
	public static final int register_button = R.id.register_button;
	public static final int register_fragment = R.id.register_fragment;
	public static final int reset_fragment = R.id.reset_fragment;
}
