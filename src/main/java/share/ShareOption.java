/*
 * Offers the ways to share, one option per Channel, binds each option to a chooser cell and sends
 * the share text through the system chooser. Each share method builds its text, adds the
 * locality's base URL taken from the App, and sends a plain text ACTION_SEND intent inside a
 * chooser, so the user picks the target app.
 */
package share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import sk.quavania.android.R;
import sk.quavania.android.app.App;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.utils.DateFormatUtils;

/**
 * A way to share the app, an event or a performance: the text goes to the apps the phone offers
 * for it.
 */
public class ShareOption {

    /**
     * Each constant holds its icon and name resource ids; adding a constant adds one more option
     * to getAll's list.
     */
    public enum Channel {
        others(R.drawable.ic_share, R.string.share_channel_others);

        private final int iconResId;
        private final int nameResId;

        Channel(int iconResId, int nameResId) {
            this.iconResId = iconResId;
            this.nameResId = nameResId;
        }
    }

    private final Channel channel;

    private ShareOption(Channel channel) {
        this.channel = channel;
    }

    /**
     * Creates one option per Channel constant in declaration order, so with the single others
     * constant the list has one entry.
     */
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
        holder.name.setText(channel.nameResId);
    }

    /**
     * Wrapping the intent in createChooser shows the system picker each time rather than a
     * remembered default app.
     */
    private void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_chooser_title)));
    }

    /**
     * Casts the application context to App; if no locality is set, getLocality() returns null and
     * this call throws NullPointerException.
     */
    private static String portal(Activity activity) {
        return ((App) activity.getApplicationContext()).getLocality().getBaseUrl();
    }

    public void shareApp(Activity activity) {
        share(activity, activity.getString(R.string.app_name) + " " + portal(activity));
    }

    public void shareEvent(Activity activity, Event event) {
        share(activity, event.getName() + " " + portal(activity));
    }

    public void sharePerformance(Activity activity, Performance performance) {
        // The begin time is turned from milliseconds into whole seconds for DateFormatUtils, so
        // 1700000000123 ms becomes 1700000000; the text reads event name, date and time, venue
        // name, then the URL.
        share(activity, performance.getEventName() + ", "
                + DateFormatUtils.formatDate((int) (performance.getBegin().getTime() / 1000), "d.M.yyyy HH:mm") + ", "
                + performance.getVenue().getName() + " " + portal(activity));
    }
}
