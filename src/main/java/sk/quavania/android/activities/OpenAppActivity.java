/*
 * Handles a tapped notification and opens the screen it points to. createIntent packs the
 * notification data with an init flag saying the app was not in the foreground. onCreate reads
 * these extras and shows a loading layout, and showNotification starts StartActivity for a result.
 * When that result comes back, openMainScreen opens screens by notification type and the activity
 * finishes. notificationHandled ensures the routing runs at most once per instance.
 */
package sk.quavania.android.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.base.BaseApplication;

import sk.quavania.android.R;
import sk.quavania.android.base.activities.NotificationBaseActivity;
import sk.quavania.android.base.entities.notification.NotificationData;
import sk.quavania.android.purchase.activities.QuavaniaHtmlContentDialogActivity;
import sk.quavania.android.purchase.activities.QuavaniaMyTicketsActivity;
import sk.quavania.android.purchase.activities.QuavaniaTicketDetailActivity;
import sk.quavania.android.purchase.entities.simple.TicketPackage;

public class OpenAppActivity extends NotificationBaseActivity
{
	boolean notificationHandled;

	public static Intent createIntent(Context context, NotificationData notificationData)
	{
		Intent intent = new Intent(context, OpenAppActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", notificationData);
		// init is true when the app was not in the foreground at the time the intent was built.
		bundle.putBoolean("init", !BaseApplication.isInForeground());
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected void openMainScreen()
	{
		// The handled flag is set before routing, so a repeated call opens nothing a second time.
		if (notificationData != null && !notificationHandled)
		{
			notificationHandled = true;
			switch (notificationData.getType())
			{
				case Text:
					// When initialized is set, the timeline starts first so the target screen
					// opens on top of it.
					if (initialized)
					{
						TimelineActivity.start(this);
					}
					QuavaniaHtmlContentDialogActivity.start(this, notificationData.getMessage());
					break;
				case Hyperlink:
					if (initialized)
					{
						TimelineActivity.start(this);
					}
					Uri uri = Uri.parse(notificationData.getUrl());
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
					break;
				case Cms:
					if (initialized)
					{
						TimelineActivity.start(this);
					}
					ArticleWebPageDialogActivity.startForWebId(this, notificationData.getRefId());
					break;
				case EventDetail:
					if (initialized)
					{
						TimelineActivity.start(this);
					}
					EventDetailActivity.start2(this, notificationData.getRefId(), notificationData.getLocality(), null);
					QuavaniaHtmlContentDialogActivity.start(this, notificationData.getMessage());
					break;
				case TopEvents:
					// Top events open the discover screen at page 1; new events open it at page 0.
					DiscoverActivity.startAtPage(this, 1);
					QuavaniaHtmlContentDialogActivity.start(this, notificationData.getMessage());
					break;
				case NewEvents:
					DiscoverActivity.startAtPage(this, 0);
					QuavaniaHtmlContentDialogActivity.start(this, notificationData.getMessage());
					break;
				case MyTickets:
					// A signed-in user gets the tickets list, then the detail of the first package
					// whose id equals the notification's refId, if any. A signed-out user gets
					// only the list.
					if (getAppState().isLoggedIn())
					{
						QuavaniaMyTicketsActivity.start(this);
						if (getAppState().getConfig().getTicketPackages() != null)
						{
							for (TicketPackage t : getAppState().getConfig().getTicketPackages())
							{
								if (t.getId() == notificationData.getRefId())
								{
									QuavaniaTicketDetailActivity.start(this, t);
									break;
								}
							}
						}
					}
					else
					{
						QuavaniaMyTicketsActivity.start(this);
					}
					// The message dialog starts last, so it opens above the screens started before
					// it.
					QuavaniaHtmlContentDialogActivity.start(this, notificationData.getMessage());
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void showNotification()
	{
		StartActivity.startForResult(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		openMainScreen();

		// The activity finishes right after routing, whatever result StartActivity returned.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		readIntentExtras();

		setContentView(R.layout.loading);
	}
}
