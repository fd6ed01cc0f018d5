/*
 * Feeds the base notification settings screen the type list from
 * NotificationType.getTypesQuavania(); everything else is inherited.
 */
package sk.quavania.android.activities;

import java.util.ArrayList;

import sk.quavania.android.base.activities.NotificationSettingsBaseActivity;
import sk.quavania.android.base.entities.notification.NotificationType;

/**
 * Notification settings limited to the Quavania notification types.
 */
public class NotificationSettingsActivity extends NotificationSettingsBaseActivity
{
	@Override
	protected ArrayList<NotificationType> getNotificationTypes()
	{
		return NotificationType.getTypesQuavania();
	}
}
