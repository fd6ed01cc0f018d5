/*
 * Counts down to a fixed end time and reports progress to a CountdownListener. Nothing runs until
 * tick() is called; tickTask then reports the time left and re-posts itself on the Handler every
 * 200 ms until no whole second remains, then calls onFinished. cancel() removes any pending
 * re-post.
 */
package sk.quavania.android.purchase.app;

import android.os.Handler;

import sk.quavania.library.utils.DateFormatUtils;

public class CountdownTimer {

    public interface CountdownListener {
        void onFinished(CountdownTimer timer);
        void onTick(long millis, String formatted);
    }

    long endTime;

    Handler handler = new Handler();
    CountdownListener listener;

    Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            listener.onTick(endTime - System.currentTimeMillis(), formatRemaining());
            // Finishes once fewer than a whole second is left, because the millisecond difference
            // is divided by 1000 as an integer: 999 ms left gives 0.
            if ((endTime - System.currentTimeMillis()) / 1000 > 0) {
                handler.postDelayed(this, 200);
            } else {
                listener.onFinished(CountdownTimer.this);
                handler.removeCallbacks(tickTask);
            }
        }
    };

    public CountdownTimer(int endTimeSeconds, CountdownListener listener) {
        this.endTime = System.currentTimeMillis() + endTimeSeconds * 1000;
        this.listener = listener;
    }

    private String formatRemaining() {
        long timeLeft = (endTime - System.currentTimeMillis()) / 1000;
        return DateFormatUtils.format((int)timeLeft, "HH:mm:ss");
    }

    public void cancel() {
        handler.removeCallbacks(tickTask);
    }

    public void tick() {
        tickTask.run();
    }
}
