/*
 * Shows the event's date text and forwards taps to an optional OnDatesClickListener host.
 * buildDatesText chooses the source: the host's exhibit dates for exhibits, and the performances
 * otherwise. It formats either a single date with time or a range of days. populate and refresh
 * both rebuild the text from the host's current data.
 */
package app.event.detail.sections;

import android.content.Context;
import android.view.View;

import sk.quavania.android.R;

import java.util.ArrayList;
import java.util.Date;

import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.DateFormatUtils;

public class DatesSection extends BaseSection {
    OnDatesClickListener listener;
    TextView datesText;

    private void updateDates() {
        datesText.setText(buildDatesText());
    }

    /**
     * Converts the millisecond timestamp to whole seconds as an int, the form
     * DateFormatUtils.formatDate takes, and includes the time of day.
     */
    private String formatDate(Date date) {
        return DateFormatUtils.formatDate((int) (date.getTime() / 1000L), "d.M.yyyy HH:mm");
    }

    /**
     * A performance's own description is used unless it is null, empty or the string "0"; only
     * then is its begin date and time formatted.
     */
    private String formatPerformanceDate(Performance performance) {
        if (performance.getFormattedDatetimeDescription() == null || performance.getFormattedDatetimeDescription().isEmpty() ||
                performance.getFormattedDatetimeDescription().equals("0")) {
            return formatDate(performance.getBegin());
        }

        return performance.getFormattedDatetimeDescription();
    }

    /**
     * For exhibits, one date shows the date and time, and more dates show a range from the first
     * to the last day. For other events, one performance uses formatPerformanceDate, and any other
     * count shows a range from the earliest to the latest begin.
     */
    private String buildDatesText() {
        if (getEvent().isExhibit()) {
            if (host.getExhibitDates().length == 1) {
                return formatDate(host.getExhibitDates()[0]);
            }

            return formatExhibitDates(host.getExhibitDates());
        }

        if (getPerformances().size() == 1) {
            return formatPerformanceDate(getPerformances().get(0));
        }

        return formatDateRange(getPerformances());
    }

    /**
     * Day-only range from the earliest to the latest begin. When both ends format to the same day,
     * only that day is shown, so several performances on one day read as a single date. An empty
     * list gives an empty string, because both ends are null.
     */
    private String formatDateRange(ArrayList<Performance> performances) {
        Performance from = findEarliest(performances);
        Performance to = findLatest(performances);

        String dateFrom = from != null ? DateFormatUtils.formatDate((int) (from.getBegin().getTime() / 1000L), "d.M.yyyy") : null;
        String dateTo = to != null ? DateFormatUtils.formatDate((int) (to.getBegin().getTime() / 1000L), "d.M.yyyy") : null;

        StringBuilder datesTextBuilder = new StringBuilder();

        if (dateFrom != null) {
            datesTextBuilder.append(dateFrom);

            if (dateFrom.equals(dateTo)) {
                return datesTextBuilder.toString();
            }
        }

        if (dateTo != null) {
            datesTextBuilder.append(" - ");
            datesTextBuilder.append(dateTo);
        }

        return datesTextBuilder.toString();
    }

    /**
     * Takes the first and last array entries as they stand, without comparing them; a single entry
     * gives just that day.
     */
    private String formatExhibitDates(Date[] dates) {
        StringBuilder datesTextBuilder = new StringBuilder();

        String dateFrom = DateFormatUtils.formatDate((int) (dates[0].getTime() / 1000L), "d.M.yyyy");
        String dateTo = dates.length > 1 ? DateFormatUtils.formatDate((int) (dates[dates.length - 1].getTime() / 1000L), "d.M.yyyy") : null;

        datesTextBuilder.append(dateFrom);

        if (dateTo != null) {
            datesTextBuilder.append(" - ");
            datesTextBuilder.append(dateTo);
        }

        return datesTextBuilder.toString();
    }

    /**
     * Linear scan in which the first element seeds the result and only a strictly earlier begin
     * replaces it, so on ties the element listed first wins. Returns null for a null or empty
     * list.
     */
    private Performance findEarliest(ArrayList<Performance> performances) {
        Performance earliest = null;

        if (performances == null) {
            return null;
        }

        for (final Performance performance : performances) {
            if (earliest == null) {
                earliest = performance;
            }

            if (performance.getBegin().getTime() < earliest.getBegin().getTime()) {
                earliest = performance;
            }
        }

        return earliest;
    }

    /**
     * Same scan as findEarliest, using a strictly later begin; on ties the element listed first
     * wins.
     */
    private Performance findLatest(ArrayList<Performance> performances) {
        Performance latest = null;

        if (performances == null) {
            return null;
        }

        for (final Performance performance : performances) {
            if (latest == null) {
                latest = performance;
            }

            if (performance.getBegin().getTime() > latest.getBegin().getTime()) {
                latest = performance;
            }
        }

        return latest;
    }

    private void initViews() {
        datesText = (TextView) findViewInContent(R.id.text);
    }

    @Override
    protected void populate() {
        setContentLayout(sk.quavania.android.R.layout.event_detail_section_dates);

        initViews();
        updateDates();

        View holder = findViewInContent(sk.quavania.android.R.id.holder);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDatesClick();
                }
            }
        });
    }

    @Override
    public void refresh() {
        if (isFragmentReady()) {
            updateDates();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnDatesClickListener) {
            listener = (OnDatesClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    public interface OnDatesClickListener {
        public void onDatesClick();
    }
}
