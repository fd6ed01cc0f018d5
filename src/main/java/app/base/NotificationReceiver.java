/*
 * Turns an incoming broadcast into a status-bar notification. onReceive stores the context and
 * passes the intent extras to showNotification. That method parses the "notification" and "data"
 * strings into NotificationInfo and NotificationData, filters them by type and by user settings,
 * builds the notification and posts it with the type's ordinal as its id. Subclasses decide which
 * types are shown through shouldShow and supply the tap action through createIntent. For
 * event-detail notifications, a second post with an image follows once the image loads, reusing
 * the same builder and the shared notificationManager field.
 */
package app.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;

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

public abstract class NotificationReceiver extends BroadcastReceiver {

    /**
     * Assigned on each showNotification call and read later by the image-loading callback in
     * showEventImage, so it must be set before showEventImage runs.
     */
    private NotificationManager notificationManager;
    /**
     * Replaced on every onReceive; getApp and notification building depend on it, and subclasses
     * can read it in shouldShow and createIntent.
     */
    protected Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.i("Test", "Notification received (" + context.getApplicationInfo().packageName + ")");
        // A broadcast without extras carries no payload, so nothing is shown.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        showNotification(intent.getExtras());
    }

    private BaseApplication getApp() {
        return (BaseApplication) context.getApplicationContext();
    }

    /**
     * Loads the event image asynchronously and, only on success, reposts the notification with the
     * image as its large icon. The id is the same type ordinal, so the repost replaces the
     * text-only notification already shown. On failure or cancellation, that first notification
     * simply stays.
     */
    private void showEventImage(final androidx.core.app.NotificationCompat.Builder builder, final NotificationData data) {
        String url = "https://www.eventhub.{locality}.example/Event/Image/{id}/?rozmer=250";
        // The name of the locality enum constant and the reference id fill the URL template.
        url = url.replace("{locality}", data.getLocality().name());
        url = url.replace("{id}", String.valueOf(data.getRefId()));

        Log.i("Test", "image url: " + url);

        PurchaseLibrary.getInstance().getImageLoader().getImageLoader().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                builder.setLargeIcon(loadedImage);
                // setOnlyAlertOnce on the builder keeps this update from sounding or vibrating a
                // second time.
                notificationManager.notify(data.getType().ordinal(), builder.build());
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    private void showNotification(Bundle bundle) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1 when notification channels (API 26+) handle enablement, sound and vibration
        int channelMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 1 : 0;

        String notificationStr = bundle.getString("notification");
        String dataStr = bundle.getString("data");

        DevConsole.logInfo("Notification", "notification: " + notificationStr);
        DevConsole.logInfo("Notification", "data: " + dataStr);

        // Both parts are required; if either is missing, the broadcast is dropped, and only the
        // log lines above record it.
        if (notificationStr == null || dataStr == null) {
            return;
        }

        final NotificationInfo notificationInfo = Parser.parse(notificationStr, NotificationInfo.class);
        final NotificationData data = Parser.parse(dataStr, NotificationData.class);

        if (data == null || notificationInfo == null) {
            Log.e("PushNotificationRcvr", "showNotification: Notification data error");
            return;
        }

        // The ticket sync starts before the shouldShow and settings checks, so it runs even when
        // no notification is displayed.
        if (data.getType() == NotificationType.MyTicketsU) {
            SyncMyTicketsService.startForced(getApp().getApplicationContext(), data.getRefId());
        }

        if (!shouldShow(data.getType())) {
            return;
        }

        NotificationSettings notificationSettings = getApp().getNotificationSettings();
        // Below API 26 the app's own per-type switch decides; on newer systems the channel named
        // by the type controls this instead.
        if (channelMode == 0 && !notificationSettings.isNotificationEnabled(data.getType())) {
            return;
        }

        final androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, data.getType().getNotificationChannelId());

        builder.setSmallIcon(PurchaseLibrary.getInstance().getDefaultStyleResId());
        builder.setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC);
        builder.setCategory(Notification.CATEGORY_SOCIAL);
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(true);

        // Before channels existed, sound and vibration come from app settings. setDefaults
        // replaces flags rather than adding them, which is why the both-enabled case is handled
        // first. With only one enabled, exactly one branch below applies; with neither enabled, no
        // defaults are set.
        if (channelMode == 0) {
            if (notificationSettings.isSoundEnabled() && notificationSettings.isVibrateEnabled()) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            } else {
                if (notificationSettings.isSoundEnabled()) {
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                }
                if (notificationSettings.isVibrateEnabled()) {
                    builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                }
            }
        }

        Spanned message;
        // FROM_HTML_MODE_LEGACY exists from API 24; older systems use the one-argument form. The
        // same Spanned feeds both the collapsed text and the expanded big-text style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            message = Html.fromHtml(notificationInfo.getMessage(), Html.FROM_HTML_MODE_LEGACY);
        } else {
            message = Html.fromHtml(notificationInfo.getMessage());
        }

        builder.setContentTitle(notificationInfo.getTitle());
        builder.setContentText(message);
        androidx.core.app.NotificationCompat.BigTextStyle style = new androidx.core.app.NotificationCompat.BigTextStyle();
        style.bigText(message);
        builder.setStyle(style);

        // The message stored in data, which createIntent receives, differs from the visible text.
        // For Text notifications the title is prepended as a bold paragraph, with "#" written as
        // the reference "&#x23;".
        if (data.getType() == NotificationType.Text) {
            String title = "<p><strong>" + notificationInfo.getTitle().replace("#", "&#x23;") + "</strong></p>";
            data.setMessage( title +  notificationInfo.getMessage());
        } else {
            data.setMessage(notificationInfo.getMessage());
        }

        PendingIntent intent = createIntent(data);

        builder.setContentIntent(intent);

        // An event-detail notification with a non-zero reference id is posted right away and
        // posted again once its image arrives; every other case is posted once. Because the id is
        // the type's ordinal, a newer notification of the same type replaces an older one.
        if (data.getType() == NotificationType.EventDetail && data.getRefId() != 0) {

            notificationManager.notify(data.getType().ordinal(), builder.build());
            showEventImage(builder, data);

        } else {

            notificationManager.notify(data.getType().ordinal(), builder.build());

        }
    }

    /**
     * Called after parsing and before the settings check; returning false suppresses display but
     * not the ticket sync.
     */
    protected abstract boolean shouldShow(NotificationType notificationType);
    /**
     * Receives data whose message field has already been set as described above; the returned
     * intent becomes the tap action.
     */
    protected abstract PendingIntent createIntent(NotificationData data);
}
