/*
 * Discover list of top events. Each row's date text spans the event's earliest to latest
 * performance, and its place text lists the distinct cities of those performances. Both are
 * computed from the app's event data each time a row is bound.
 */
package discover;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.utils.DateFormatUtils;

public class TopEventsFragment extends DiscoverFragment {

    @Override
    protected EventAdapter createAdapter() {
        return new TopEventsAdapter();
    }

    private class TopEventsAdapter extends EventAdapter {

        /**
         * Joins distinct city names in first-seen order, removing duplicates by city ID. For
         * cities with IDs 1, 2, 1 named A, B, A, the result is "A, B". A null list gives an empty
         * string.
         */
        private String getCityNames(ArrayList<Performance> performances) {
            if (performances == null) {
                return "";
            }
            ArrayList<Integer> ids = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            for (Performance performance : performances) {
                if (ids.contains(performance.getVenue().getCity().getID())) {
                    continue;
                }
                if (sb.length() != 0) {
                    sb.append(", ");
                }
                sb.append(performance.getVenue().getCity().getName());
                ids.add(performance.getVenue().getCity().getID());
            }

            return sb.toString();
        }

        /**
         * Builds "first - last" from the earliest and latest begin dates; when both format to the
         * same day, only one date is returned. A null or empty list gives an empty string because
         * both ends are null.
         */
        private String getDateRange(ArrayList<Performance> performances) {
            Performance earlistPerformance = earliestPerformance(performances);
            Performance latestPerformance = latestPerformance(performances);
            StringBuilder sb = new StringBuilder();
            String date1 = null;
            String date2 = null;

            if (earlistPerformance != null) {
                date1 = DateFormatUtils.formatTime((int) (earlistPerformance.getBegin().getTime() / 1000), "d.M.yyyy");
            }

            if (latestPerformance != null) {
                date2 = DateFormatUtils.formatTime((int) (latestPerformance.getBegin().getTime() / 1000), "d.M.yyyy");
            }

            if (date1 != null) {
                sb.append(date1);
                // Performances on the same calendar day but at different times still collapse to a
                // single date here.
                if (date1.equals(date2)) {
                    return sb.toString();
                }
            }

            if (date2 != null) {
                sb.append(" - ");
                sb.append(date2);
            }

            return sb.toString();
        }

        private ArrayList<Event> getTopEvents() {
            return getApp().getEventData().getTopEvents();
        }

        /**
         * Linear scan for the smallest begin time; when times are equal, the element earlier in
         * the list wins because the comparison is strict.
         */
        private Performance earliestPerformance(ArrayList<Performance> performances) {
            Performance out = null;
            if (performances == null) {
                return out;
            }

            for(Performance p : performances) {
                if (out == null) {
                    out = p;
                }
                if (p.getBegin().getTime() < out.getBegin().getTime()) {
                    out = p;
                }
            }
            return out;
        }

        /**
         * Same scan as earliestPerformance but for the largest begin time, again keeping the first
         * of equal values.
         */
        private Performance latestPerformance(ArrayList<Performance> performances) {
            Performance out = null;
            if (performances == null) {
                return out;
            }

            for(Performance p : performances) {
                if (out == null) {
                    out = p;
                }
                if (p.getBegin().getTime() > out.getBegin().getTime()) {
                    out = p;
                }
            }
            return out;
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while the event data or its top-events list is null.
            return getApp().getEventData() == null || getApp().getEventData().getTopEvents() == null ? 0 : getApp().getEventData().getTopEvents().size();
        }

        @Override
        protected Event getEvent(int position) {
            return getTopEvents().get(position);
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
            // The event's performances are looked up again on every bind.
            return getDateRange(getApp().getEventData().getPerformances(getEvent(position)));
        }

        @Override
        protected String getCityText(int position) {
            return  getCityNames(getApp().getEventData().getPerformances(getEvent(position)));
        }
    }
}
