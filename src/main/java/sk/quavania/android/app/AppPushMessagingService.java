package sk.quavania.android.app;

import android.app.PendingIntent;

import app.base.PushMessagingService;

import sk.quavania.android.activities.OpenAppActivity;
import sk.quavania.android.base.entities.notification.NotificationData;
import sk.quavania.android.base.entities.notification.NotificationType;

/**
 * The app's push messages: shows the Quavania notification types and opens OpenAppActivity on a
 * tap.
 */
public class AppPushMessagingService extends PushMessagingService {

	@Override
	protected boolean shouldShow(NotificationType type) {
		return type.isEnabledQuavania();
	}

	/**
	 * One pending intent per type, like the notification id, so a newer message of a type carries
	 * its own data.
	 */
	@Override
	protected PendingIntent createContentIntent(NotificationData data) {
		return PendingIntent.getActivity(this, data.getType().ordinal(), OpenAppActivity.createIntent(this, data),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
