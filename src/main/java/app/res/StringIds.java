/*
 * Gives constant names to the string ids of the notification type labels, the Play services error
 * dialog and the login screen's warning and error texts.
 */
package app.res;

import sk.quavania.android.R;

/**
 * String resource ids.
 */
public final class StringIds {
	/**
	 * There is one label string per notification type; my_tickets and my_tickets_u are two
	 * separate strings.
	 */
	public static final int notification_type_cms = R.string.notification_type_cms;
	public static final int notification_type_event_detail = R.string.notification_type_event_detail;
	public static final int notification_type_hyperlink = R.string.notification_type_hyperlink;
	public static final int notification_type_my_tickets = R.string.notification_type_my_tickets;
	public static final int notification_type_my_tickets_u = R.string.notification_type_my_tickets_u;
	public static final int notification_type_new_events = R.string.notification_type_new_events;
	public static final int notification_type_text = R.string.notification_type_text;
	public static final int notification_type_top_events = R.string.notification_type_top_events;
	public static final int play_services_error_message = R.string.play_services_error_message;
	public static final int play_services_error_title = R.string.play_services_error_title;
	public static final int login_fields_empty_warning = R.string.login_fields_empty_warning;
	/**
	 * Only error codes 10 and 200 have their own string here; login_error_generic is the only
	 * other login error text.
	 */
	public static final int login_error_code_10 = R.string.login_error_code_10;
	public static final int login_error_code_200 = R.string.login_error_code_200;
	public static final int login_error_generic = R.string.login_error_generic;
	public static final int login_error_title = R.string.login_error_title;
}
