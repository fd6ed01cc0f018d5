/*
 * Turns Firebase data messages into system notifications. A message needs both "notification" and
 * "data" JSON entries; each is parsed, a MyTicketsU message starts a forced ticket sync, and then
 * the subclass hook and the user's notification settings decide whether anything is shown. The
 * notification id is the ordinal of the notification type, so a newer notification of a type
 * replaces the older one. For an EventDetail with a non-zero ref id, the notification is posted
 * again with a large icon once the image has loaded. Subclasses supply the type filter and the tap
 * intent.
 */
package app.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.purchase.core.PurchaseLibrary;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import sk.quavania.android.base.entities.notification.NotificationData;
import sk.quavania.android.base.entities.notification.NotificationInfo;
import sk.quavania.android.base.entities.notification.NotificationSettings;
import sk.quavania.android.base.entities.notification.NotificationType;
import sk.quavania.android.purchase.app.SyncMyTicketsService;
import sk.quavania.library.connection.Parser;
import sk.quavania.library.dev.DevConsole;

public abstract class PushMessagingService extends FirebaseMessagingService {

	/**
	 * Assigned in showNotification and used again by the image loader callback.
	 */
	private NotificationManager notificationManager;

	private BaseApplication getBaseApp() {
		return (BaseApplication)getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private void showImageNotification(final NotificationCompat.Builder notification, final NotificationData data) {
		// The template is filled with the locality enum's name and the event's ref id.
		String idPath = "https://images-{locality}.example/Event/Image/{id}/?rozmer=250";
		idPath = idPath.replace("{locality}", data.getLocality().name());
		idPath = idPath.replace("{id}", String.valueOf(data.getRefId()));
		Log.i("Test", "image url: " + idPath);

		PurchaseLibrary.getInstance().getImageLoader().getImageLoader().loadImage(idPath, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Posting with the same id replaces the notification already shown with one that
				// has the image; when loading fails the text-only notification stays.
				notification.setLargeIcon(loadedImage);
				notificationManager.notify(data.getType().ordinal(), notification.build());
			}
		});
	}

	protected abstract boolean shouldShow(NotificationType type);

	private void showNotification(RemoteMessage message) {
		boolean channelsSupported = false;
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelsSupported = true;
		}

		final String notificationJson = message.getData().get("notification");
		final String dataJson = message.getData().get("data");
		DevConsole.logInfo("Notification", "notification: " + notificationJson);
		DevConsole.logInfo("Notification", "data: " + dataJson);
		if(notificationJson != null && dataJson != null) {
			final NotificationInfo notificationInfo = Parser.parse(notificationJson, NotificationInfo.class);
			final NotificationData data = Parser.parse(dataJson, NotificationData.class);
			if(data != null && notificationInfo != null) {
				// The sync starts before the display checks, so it runs even when no notification
				// is shown.
				if(data.getType() == NotificationType.MyTicketsU) {
					SyncMyTicketsService.startForced(getBaseApp().getApplicationContext(), data.getRefId());
				}

				if(!shouldShow(data.getType())) {
					return;
				}

				final NotificationSettings notificationSettings = getBaseApp().getNotificationSettings();
				// The user can turn notifications off per type.
				if(notificationSettings.isNotificationEnabled(data.getType())) {
					final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, data.getType().getNotificationChannelId());

					builder.setSmallIcon(PurchaseLibrary.getInstance().getDefaultStyleResId());

					builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

					//Kategoria notifikacie
					builder.setCategory(NotificationCompat.CATEGORY_SOCIAL);

					builder.setAutoCancel(true);
					builder.setOnlyAlertOnce(true);

					//Konfiguracia zvuku a vibracie, ak je podporovane notifikaciami Androidu
					if(!channelsSupported) {
						// setDefaults replaces earlier defaults, so both options are handled
						// together; each single-option case sets only its own branch.
						if(notificationSettings.isSoundEnabled() && notificationSettings.isVibrateEnabled()) {
							builder.setDefaults(Notification.DEFAULT_ALL);
						} else {
							if(notificationSettings.isSoundEnabled()) {
								builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
							}
							if(notificationSettings.isVibrateEnabled()) {
								builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
							}
						}
					}

					// Android N and newer need the flags parameter; older versions use the
					// one-argument form.
					Spanned messageText = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
							? Html.fromHtml(notificationInfo.getMessage(), Html.FROM_HTML_MODE_LEGACY)
							: Html.fromHtml(notificationInfo.getMessage());

					builder.setContentTitle(notificationInfo.getTitle());
					builder.setContentText(messageText);

					NotificationCompat.BigTextStyle msgStyle = new NotificationCompat.BigTextStyle();
					msgStyle.bigText(messageText);
					builder.setStyle(msgStyle);

					if(data.getType() == NotificationType.Text) {
						// Text messages get the title as a bold first paragraph, for example title
						// "Sale" gives "<p><strong>Sale</strong></p>" followed by the message.
						String htmlMsg = "<p><strong>" + notificationInfo.getTitle() + "</strong></p>";
						data.setMessage(htmlMsg + notificationInfo.getMessage());
					}
					else {
						data.setMessage(notificationInfo.getMessage());
					}

					// Obsluha klikov na notifikaciu
					builder.setContentIntent(createContentIntent(data));

					notificationManager.notify(data.getType().ordinal(), builder.build());

					//Event detail image handler
					if(data.getType() == NotificationType.EventDetail && data.getRefId() != 0) {
						showImageNotification(builder, data);
					}
				}
			} else {
				Log.e("PushNotificationRcvr", "showNotification: Notification data error");
			}
		}
	}

	protected abstract PendingIntent createContentIntent(NotificationData data);

	@Override
	public void onMessageReceived(RemoteMessage message) {
		// Messages without a data payload are ignored.
		if(message.getData().size() == 0)
			return;

		showNotification(message);
	}
}
