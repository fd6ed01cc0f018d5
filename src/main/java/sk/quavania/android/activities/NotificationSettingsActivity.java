package sk.quavania.android.activities;

import java.util.ArrayList;

import sk.quavania.android.base.activities.NotificationSettingsActivity2;
import sk.quavania.android.base.entities.notification.NotificationType;

/**
 * Notification settings limited to the Quavania notification types.
 */
public class NotificationSettingsActivity extends NotificationSettingsActivity2
{
	@Override
	protected ArrayList<NotificationType> getNotificationTypes()
	{
		return NotificationType.getTypesQuavania();
	}
}
