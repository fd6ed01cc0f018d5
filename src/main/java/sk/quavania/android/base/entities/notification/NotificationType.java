/*
 * Lists the notification categories. Each one is flagged for the main app and for the club app and
 * points to a string resource for its display name. getTypesQuavania filters by the main-app flag,
 * while getTypesClubApp returns a fixed list of Text and Hyperlink without reading the club-app
 * flag. prepareChannels turns a chosen list into Android notification channels, one per type, with
 * ids from getNotificationChannelId.
 */
package sk.quavania.android.base.entities.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.res.StringIds;

import java.util.ArrayList;

public enum NotificationType {
	/**
	 * The arguments are the main-app flag, the club-app flag and the display-name string resource.
	 */
	Text(true, true, StringIds.notification_type_text),
	Hyperlink(true, true, StringIds.notification_type_hyperlink),

	EventDetail(true, true, StringIds.notification_type_event_detail),
	MyTickets(true, true, StringIds.notification_type_my_tickets),

	TopEvents(true, false, StringIds.notification_type_top_events),
	NewEvents(true, false, StringIds.notification_type_new_events),

	Cms(true, true, StringIds.notification_type_cms),

	/**
	 * Flagged off for both apps, so getTypesQuavania never returns it.
	 */
	MyTicketsU(false, false, StringIds.notification_type_my_tickets_u);

	/**
	 * whether this type is used on the main app
	 */
	private boolean enabledQuavania;
	/**
	 * whether this type is used on the club app
	 */
	private boolean enabledClubApp;
	/**
	 * type name (in resources)
	 */
	private int nameResid;

	NotificationType(boolean quavania, boolean clubapp, int name) {
		enabledQuavania = quavania;
		enabledClubApp = clubapp;
		nameResid = name;
	}

	/**
	 * Keeps declaration order. With the flags above it returns all seven constants except
	 * MyTicketsU.
	 */
	public static ArrayList<NotificationType> getTypesQuavania() {
		ArrayList<NotificationType> list = new ArrayList<>();
		for (NotificationType tp : NotificationType.values()) {
			if (tp.isEnabledQuavania()) {
				list.add(tp);
			}
		}
		return list;
	}

	public static ArrayList<NotificationType> getTypesClubApp() {
		ArrayList<NotificationType> list = new ArrayList<>();
		list.add(NotificationType.Text);
		list.add(NotificationType.Hyperlink);

		return list;
	}

	public static void prepareChannels(Context context, ArrayList<NotificationType> types) {
		// Notification channels exist only from Android 8.0 (API 26). Earlier versions return
		// without doing anything.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		if (types == null) {
			return;
		}

		for (NotificationType item : types) {
			// The channel name comes from the type's string resource. Creating a channel with an
			// id that already exists updates it rather than adding a second one.
			NotificationChannel notificationChannel = new NotificationChannel(item.getNotificationChannelId(), context.getString(item.getNameResid()), NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.enableLights(true);
			notificationChannel.enableVibration(true);
			notificationChannel.setShowBadge(true);
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
		}
	}

	/**
	 * The id is derived from the constant name, so Cms gives notificationChannelId_Cms. Renaming a
	 * constant changes its channel id.
	 */
	public String getNotificationChannelId() {
		return "notificationChannelId_" + this.name();
	}

	/**
	 * returns whether this type is used on the club app
	 *
	 * @return the enabledClubApp
	 */
	public boolean isEnabledClubApp() {
		return enabledClubApp;
	}

	/**
	 * returns whether this type is used on the main app
	 *
	 * @return the enabledQuavania
	 */
	public boolean isEnabledQuavania() {
		return enabledQuavania;
	}

	public int getNameResid() {
		return nameResid;
	}
}
