/*
 * Error callback with two error kinds, each carrying default title and text ids from StringIds for
 * callers to show.
 */
package app.basket;

import app.purchase.core.StringIds;

public interface ErrorListener {
    enum ErrorType {
        expired (StringIds.expiredTitle, StringIds.expiredText),
        seatFromDifferentPerformance(StringIds.seatFromDifferentPerformanceTitle, StringIds.seatFromDifferentPerformanceText);

        int defaultTextResId;
        int defaultTitleResId;
        /**
         * Takes the title id first and the text id second.
         */
        ErrorType(int defaultTitleResId, int defaultTextResId) {
            this.defaultTextResId = defaultTextResId;
            this.defaultTitleResId = defaultTitleResId;
        }

        public int getDefaultTextResId() {
            return defaultTextResId;
        }

        public int getDefaultTitleResId() {
            return defaultTitleResId;
        }
    }
    void onError(ErrorType errorType);
}
