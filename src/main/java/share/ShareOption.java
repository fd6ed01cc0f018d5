package share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import sk.quavania.android.R;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.utils.DateFormatUtils;

/**
 * One way of sharing the app, an event or a performance: a text with a link handed to the apps
 * of the phone that take it.
 */
public class ShareOption {

    /**
     * e-mail and SMS go to the apps of that kind; others lets the phone offer every app that takes
     * a text.
     */
    public enum Channel {
        email(R.string.share_channel_email, R.drawable.ic_share_email),
        sms(R.string.share_channel_sms, R.drawable.ic_share_sms),
        others(R.string.share_channel_others, R.drawable.ic_share_others);

        int titleResId;
        int iconResId;

        Channel(int titleResId, int iconResId) {
            this.titleResId = titleResId;
            this.iconResId = iconResId;
        }
    }

    private Channel channel;

    private ShareOption(Channel channel) {
        this.channel = channel;
    }

    public static ArrayList<ShareOption> getAll(Context context) {
        ArrayList<ShareOption> options = new ArrayList<>();
        for (Channel channel : Channel.values()) {
            options.add(new ShareOption(channel));
        }
        return options;
    }

    public static ShareOption forChannel(Channel channel) {
        return new ShareOption(channel);
    }

    public void bind(ShareOptionViewHolder holder) {
        holder.icon.setImageResource(channel.iconResId);
        holder.title.setText(channel.titleResId);
    }

    public void shareApp(Activity activity) {
        share(activity, activity.getString(R.string.app_name),
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    /**
     * Links the event's page on the portal of its locality.
     */
    public void shareEvent(Activity activity, Event event) {
        share(activity, event.getName(), event.getLocality().getBaseUrl() + "/Event/" + event.getEventOutId());
    }

    public void sharePerformance(Activity activity, Performance performance) {
        String subject = performance.getEventName() + ", "
                + DateFormatUtils.format((int) (performance.getBeginInMilliseconds() / 1000), "d.M.yyyy HH:mm");
        share(activity, subject, performance.getLocality().getBaseUrl() + "/Performance/" + performance.getID());
    }

    private void share(Activity activity, String subject, String link) {
        Intent intent;
        switch (channel) {
            case email:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                break;
            case sms:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                intent.putExtra("sms_body", subject + "\n" + link);
                break;
            default:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                break;
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, subject + "\n" + link);
        // The chooser also stands when no app takes the intent, so starting it never fails.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_chooser_title)));
    }
}
