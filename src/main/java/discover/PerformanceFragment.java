/*
 * Discover list of new performances: each row shows its performance's event, begin time and venue
 * city, read from the app's event data on every call.
 */
package discover;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.utils.DateFormatUtils;

public class PerformanceFragment extends DiscoverFragment {
    @Override
    protected EventAdapter createAdapter() {
        return new PerformanceAdapter();
    }

    private class PerformanceAdapter extends EventAdapter {

        private ArrayList<Performance> getPerformances() {
            return getApp().getEventData().getNewPerformances();
        }

        private Performance getPerformance(int pos) {
            return getPerformances().get(pos);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while the event data or its list is null, so binding never runs
            // against missing data.
            return getApp().getEventData() == null || getApp().getEventData().getNewPerformances() == null ? 0 : getApp().getEventData().getNewPerformances().size();
        }

        @Override
        protected Event getEvent(int position) {
            return getPerformance(position).getEvent();
        }

        @Override
        protected String getImageUrl(int position) {
            return getEvent(position).getImageUrl();
        }

        @Override
        protected String getTitle(int position) {
            return getEvent(position).getName();
        }

        @Override
        protected String getDateText(int position) {
            Performance performance = getPerformance(position);
            // The begin time in milliseconds is divided by 1000 and cast to int seconds for
            // formatTime, then shown as day.month.year hour:minute.
            return DateFormatUtils.formatTime((int) (performance.getBegin().getTime() / 1000), "d.M.yyyy HH:mm");
        }

        @Override
        protected String getCityText(int position) {
            Performance performance = getPerformance(position);
            return performance.getVenue().getCity().getName();
        }
    }
}
