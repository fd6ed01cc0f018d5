/*
 * Shows one venue's performance times for a single chosen day, with a date picker limited to the
 * host's exhibit dates. populate sets up the views, fills the venue header, resolves the selected
 * day and draws the performances the host already holds. Picking a date stores it and asks the
 * quick-purchase endpoint for that day's performances. The response handler stores the list in
 * host and redraws the rows. selectedDate is state shared by the header, the request, the picker
 * and the saved instance state, and it is first set in updateHeader or onContentReady.
 */
package app.event.detail.sections;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import sk.quavania.android.R;
import sk.quavania.android.purchase.activities.BuyTicketsActivity;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PerformanceCurrentState;
import sk.quavania.android.purchase.entities.Venue.Venue;
import sk.quavania.android.purchase.ui.dialog.PerformanceWebDialog;
import sk.quavania.android.ui.calendar.DatePickerDialog;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.ui.dialog.DialogBase;
import sk.quavania.library.ui.widget.HexagonButton;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.AppConfig;
import sk.quavania.library.utils.DateFormatUtils;

public class PerformancesCalendarFragment extends BaseSection implements DatePickerDialog.DateSelectListener {
    /**
     * The {id} placeholder is replaced with the event-out id in requestPerformances, and the day
     * and locality are added later as query parameters.
     */
    private static final String QUICK_PURCHASE_URL = AppConfig.BASE_URL + "performance/quickpurchaseout?id_event_out={id}&purpose=www";

    ViewGroup performancesHolder;
    TextView venueNameView, venueAddressView;
    TextView dateView;
    /**
     * The day whose performances are listed. It stays null until onContentReady restores it or
     * updateHeader derives it from the host timestamp or the first exhibit date.
     */
    Date selectedDate;


    /**
     * Builds one row showing the begin time, with the buy button or the state view chosen by the
     * performance state. A tap on the row opens the purchase screen only for a Normal performance
     * that is not web-only, so taps on all other rows do nothing.
     */
    private View createPerformanceView(final Performance performance) {
        View view = getLayoutInflater().inflate(R.layout.event_detail_section_performances_calendar_performance_item, performancesHolder, false);
        TextView timeView = view.findViewById(R.id.date);
        // Begin is converted from milliseconds to whole seconds because this format call takes an
        // int of seconds, so 1700000000123 ms becomes 1700000000.
        timeView.setText(DateFormatUtils.format((int) (performance.getBegin().getTime() / 1000), "HH:mm"));
        HexagonButton buyButton = view.findViewById(R.id.item_buy);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (performance.getCurrentState() == PerformanceCurrentState.Normal && !performance.isWebPurchaseOnly()) {
                    BuyTicketsActivity.startFromEvent(getActivity(), getEvent(), performance);
                }
            }
        });
        View stateView = view.findViewById(R.id.item_state);

        CharSequence desc = null;
        String shortDesc = null;

        // A non-Normal state shows the state view with its descriptions. A web-only performance
        // shows a state view that opens the web dialog. A Normal performance shows only the buy
        // button.
        if (performance.getCurrentState() != PerformanceCurrentState.Normal) {
            buyButton.setVisibility(View.GONE);
            desc = performance.getCurrentState().getDescription(getContext());
            shortDesc = performance.getCurrentState().getDescriptionShort(getContext());
            stateView.setVisibility(View.VISIBLE);
        } else if (performance.isWebPurchaseOnly()) {
            buyButton.setVisibility(View.GONE);
            stateView.setVisibility(View.VISIBLE);
            stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PerformanceWebDialog dialog = new PerformanceWebDialog();
                    dialog.setPerformanceId(performance.getID());
                    dialog.show(getChildFragmentManager());
                }
            });
            // The early return keeps the listener set below from replacing the web-dialog listener
            // with a description dialog whose texts would both be null.
            return view;
        } else {
            buyButton.setVisibility(View.VISIBLE);
            stateView.setVisibility(View.GONE);
        }

        // The anonymous listener needs final copies. In the Normal branch both stay null, but
        // there the state view is hidden, so that dialog cannot be reached.
        final CharSequence descriptionCopy = desc;
        final String shortDescriptionCopy = shortDesc;

        stateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DialogBase.Builder dialogBuilder = new DialogBase.Builder(getActivity());
                dialogBuilder.setMessage(descriptionCopy).setTitle(shortDescriptionCopy).setCenterMessage(true).setShowingCloseButton(true);
                dialogBuilder.create().show();
            }
        });

        return view;
    }


    /**
     * Rebuilds the rows from the host's current list and puts a separator before every row,
     * including the first. It then hides the loading indicator that requestPerformances showed.
     */
    private void renderPerformances() {
        performancesHolder.removeAllViews();


        for (Performance performance : getPerformances()) {
            performancesHolder.addView(createSeparatorView());
            View performanceView = createPerformanceView(performance);
            performancesHolder.addView(performanceView);
        }

        findView(R.id.loading).setVisibility(View.GONE);
    }

    private View createSeparatorView() {
        return getLayoutInflater().inflate(R.layout.event_detail_section_item_separator, performancesHolder, false);
    }


    /**
     * Checks whether the date falls on today's calendar day in the default time zone, ignoring the
     * time of day. For example, 23:59 today compared with now gives true.
     */
    private boolean isSameDay(Date selectedDate) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(selectedDate.getTime());
        Calendar currentDate = Calendar.getInstance();

        return c.get(Calendar.DAY_OF_MONTH) == currentDate.get(Calendar.DAY_OF_MONTH) &&
                c.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH) &&
                c.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR);

    }

    /**
     * Takes the venue from the first performance, so the list must not be empty here. The city
     * becomes the title and "venue name, full address" the subtitle, and then selectedDate is
     * resolved if it is still unset.
     */
    private void updateHeader() {
        Venue venue = getPerformances().get(0).getVenue();
        venueNameView.setText(venue.getCity().getName());

        StringBuilder address = new StringBuilder();

        address.append(venue.getName()).append(", ").append(venue.getFullAddress());

        venueAddressView.setText(address);


        if (selectedDate == null) {
            // The timestamp is cut to local midnight and then shifted by the zone and DST offsets.
            // In UTC+1 without DST, local midnight is 23:00 UTC the previous day, and adding
            // 3600000 ms gives 00:00 UTC of the same day.
            if (host.getTimestamp() != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(host.getTimestamp());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // shift midnight by the zone and daylight saving offsets
                long offsetDelta = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));

                selectedDate = new Date(calendar.getTimeInMillis() + offsetDelta);
            } else {
                // With no timestamp, the first exhibit date is used, so the array must hold at
                // least one date.
                selectedDate = host.getExhibitDates()[0];
            }
        }

        String date = DateFormatUtils.format((int) (selectedDate.getTime() / 1000), "EEEE, d.M.yyyy");
        dateView.setText(date);
    }

    /**
     * dateView is bound only here, so this must run before updateHeader writes the date label.
     */
    private void bindViews() {
        performancesHolder = (ViewGroup) findView(R.id.performances_holder);
        dateView = (TextView) findView(R.id.input_date);
    }

    /**
     * Copies the exhibit dates into a list for the picker, preselects the current day and gets the
     * result back through onDateSelected.
     */
    View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatePickerDialog datePickerDialog = new DatePickerDialog();
            ArrayList<Date> dates = new ArrayList<>();

            Date[] eventDates = host.getExhibitDates();

            for (Date d : eventDates) {
                dates.add(d);
            }

            datePickerDialog.showWithDates(getChildFragmentManager(), dates, selectedDate, PerformancesCalendarFragment.this);
        }
    };

    /**
     * Shows the loading indicator, builds the URL and adds the day and locality. The reply arrives
     * in onResponse through makeRequest.
     */
    private void requestPerformances() {
        findView(R.id.loading).setVisibility(View.VISIBLE);
        String url = QUICK_PURCHASE_URL.replace("{id}", String.valueOf(getEvent().getEventOutId()));

        Request request = new Request(url, Performance[].class);

        String selectedDateString = DateFormatUtils.format((int) (selectedDate.getTime() / 1000), "yyyy-MM-dd");

        // For today, the current local time is sent as "yyyy-MM-dd%20HH:mm", where %20 is an
        // encoded space. It uses the same offset shift as updateHeader. Any other day sends the
        // date alone.
        if (isSameDay(selectedDate)) {
            Calendar c = Calendar.getInstance();
            long offsetDelta = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET));
            selectedDateString = DateFormatUtils.format((int) ((c.getTimeInMillis() + offsetDelta)/1000), "yyyy-MM-dd%20HH:mm");
        }

        request.appendQuery("dayOnlyDate", selectedDateString);
        request.appendQuery("locality", getEvent().getLocality().getCode());
        request.setCode(457);
        makeRequest(request);
    }

    @Override
    public void onDateSelected(Date date) {
        selectedDate = date;
        requestPerformances();

        String d = DateFormatUtils.format((int) (selectedDate.getTime() / 1000), "EEEE, d.M.yyyy");
        dateView.setText(d);
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        if (savedInstanceState != null) {
            selectedDate = new Date(savedInstanceState.getLong("selectedDate"));
        }
    }

    @Override
    protected void populate() {
        setContentLayout(R.layout.event_detail_section_performances_calendar);
        performancesHolder = (ViewGroup) findView(R.id.performances_holder);
        venueNameView = (TextView) findView(R.id.venue_name);
        venueAddressView = (TextView) findView(R.id.venue_address);
        findView(R.id.input_date_holder).setOnClickListener(dateClickListener);

        bindViews();
        updateHeader();
        renderPerformances();
    }

    @Override
    public void refresh() {
        if (!isFragmentReady())
            return;

        updateHeader();
        renderPerformances();
    }

    @Override
    public void onResponse(Response response) {
        new PerformancesResponseHandler(response).process();
    }

    /**
     * On success, the returned array is wrapped in an ArrayList and stored in host, and the rows
     * are redrawn, which also hides the loading indicator.
     */
    private class PerformancesResponseHandler extends RequestQueue.EmptyResponseProcessor {
        public PerformancesResponseHandler(Response response) {
            super(response);
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            ArrayList<Performance> performances = new ArrayList<>(Arrays.asList((Performance[]) responseObject.getReturnedObject()));

            host.setPerformances(performances);
            renderPerformances();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("selectedDate", selectedDate.getTime());
    }
}
