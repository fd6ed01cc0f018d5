package app.basket;

import java.util.Date;

/**
 * Listener interface pre Countdown timer
 */

public interface CountdownListener {
    /**
     * left and seconds are the time remaining. They are null and 0 when the countdown stops or the
     * basket expires.
     */
    void onTimerUpdate(Date left, int seconds);
}
