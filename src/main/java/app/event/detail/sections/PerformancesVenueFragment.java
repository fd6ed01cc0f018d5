/*
 * Lists an event's performances grouped by venue. The host's performances are sorted by start time
 * and grouped by venue out-id in order of first appearance, and each venue is drawn as a card
 * holding its rows. Each row shows a time label and an action chosen by the performance state. A
 * WePrepare row with seconds left before the sale gets a live CountdownTimer, kept in countdowns
 * so it can be stopped on pause and refresh and restarted on resume. When a countdown ends, the
 * EventDetailActivity is asked to restart and the timer leaves the list.
 */
package app.event.detail.sections;

import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

import app.base.BaseApplication;
import sk.quavania.android.R;
import sk.quavania.android.activities.EventDetailActivity;
import sk.quavania.android.activities.PerformancesMapDialogActivity;
import sk.quavania.android.purchase.activities.BuyTicketsActivity;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PerformanceCurrentState;
import sk.quavania.android.purchase.entities.Venue.Venue;
import sk.quavania.android.purchase.ui.dialog.PerformanceWebDialog;
import sk.quavania.library.ui.dialog.DialogBase;
import sk.quavania.library.ui.widget.HexagonButton;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.DateFormatUtils;

public class PerformancesVenueFragment extends BaseSection {
    ViewGroup performancesHolder;
    /**
     * Maps each venue out-id to its performances, kept in start-time order.
     */
    private SparseArray<ArrayList<Performance>> performancesByVenue = new SparseArray<ArrayList<Performance>>();
    /**
     * Venue ids in order of first appearance, which sets the card order because SparseArray orders
     * by key. Sorted performances at venues 7, 3, 7 give [7, 3].
     */
    private ArrayList<Integer> venueIds = new ArrayList<>();

    /**
     * Checking the child count before adding puts separators only between cards, never before the
     * first one.
     */
    private void renderVenues() {
        performancesHolder.removeAllViews();

        for (int i = 0; i < venueIds.size(); i++) {
            Integer venueId = venueIds.get(i);

            if (performancesHolder.getChildCount() > 0) {
                performancesHolder.addView(createVenueSeparatorView());
            }

            ArrayList<Performance> performances = performancesByVenue.get(venueId);
            // Every group gets its first performance when it is created, so get(0) always finds
            // one.
            View venueView = createVenueView(performances.get(0).getVenue(), performances, performancesHolder);
            performancesHolder.addView(venueView);
        }
    }


    private View createSeparatorView() {
        return getLayoutInflater().inflate(R.layout.event_detail_section_item_separator, performancesHolder, false);
    }

    private View createVenueSeparatorView() {
        return getLayoutInflater().inflate(R.layout.event_detail_section_item_separator, performancesHolder, false);
    }

    /**
     * A tap on the venue area opens the map dialog activity with this venue's performances. Rows
     * inside the card are separated the same way as cards, and the address comes from the first
     * performance and is hidden when the list is empty.
     */
    private View createVenueView(final Venue venue, final ArrayList<Performance> performances, ViewGroup viewGroup) {
        View view = getLayoutInflater().inflate(R.layout.event_detail_section_performances_city_item, viewGroup, false);

        view.findViewById(R.id.venue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PerformancesMapDialogActivity.start(getActivity(), getEvent(), performances, getEvent().getCategory(), true);
            }
        });

        TextView nameView = view.findViewById(R.id.name);
        nameView.setText(venue.getCity().getName());

        ViewGroup performancesHolder = view.findViewById(R.id.performances_holder);


        for (Performance performance : performances) {
            if (performancesHolder.getChildCount() > 0) {
                performancesHolder.addView(createSeparatorView());
            }

            View performanceView = createPerformanceItemView(performance, performancesHolder);
            performancesHolder.addView(performanceView);
        }

        TextView address = view.findViewById(R.id.address);
        if (performances != null && performances.size() > 0) {
            StringBuilder addressBuilder = new StringBuilder();
            Performance performance = performances.get(0);

            addressBuilder.append(performance.getVenue().getName()).append(", ").append(performance.getVenue().getFullAddress());
            address.setText(addressBuilder);
        } else {
            address.setVisibility(View.GONE);
        }


        return view;
    }

    private void bindViews() {
        performancesHolder = (ViewGroup) findView(R.id.performances_holder);
    }

    /**
     * Sorts a new list, so the host's own list keeps its order. A venue id is recorded only the
     * first time its group is created.
     */
    private void groupPerformances() {
        performancesByVenue.clear();
        venueIds.clear();

        ArrayList<Performance> performances = new ArrayList<>(getPerformances());
        Collections.sort(performances, new Performance.StartDateTimeComparator());

        for (Performance performance : performances) {
            ArrayList<Performance> performanceList = performancesByVenue.get(performance.getVenue().getID_Out());

            if (performanceList == null) {
                venueIds.add(performance.getVenue().getID_Out());

                performanceList = new ArrayList<>();
                performancesByVenue.put(performance.getVenue().getID_Out(), performanceList);
            }

            performanceList.add(performance);
        }
    }

    @Override
    protected void populate() {
        setContentLayout(R.layout.event_detail_section_performances);
        bindViews();

        groupPerformances();
        renderVenues();
    }

    @Override
    public void refresh() {
        if (isFragmentReady()) {
            // Running timers are stopped and dropped before the rows are rebuilt, because the old
            // rows' timers would otherwise keep ticking while the new rows start their own.
            for (CountdownTimer countdown : countdowns) {
                if (countdown != null) {
                    countdown.stop();
                }
            }
            countdowns.clear();
            groupPerformances();
            renderVenues();
        }
    }

    /**
     * Counts down to a fixed end time that is set once at construction. seconds * 1000L is
     * computed as a long, so 90 seconds gives now + 90000 ms. Time spent stopped still counts
     * toward the end.
     */
    private static class CountdownTimer {
        long endTimeMillis;
        TextView textView;
        Handler handler = new Handler();
        OnFinishListener listener;

        public CountdownTimer(TextView textView, int seconds, OnFinishListener listener) {
            endTimeMillis = System.currentTimeMillis() + seconds * 1000L;

            this.textView = textView;
            this.listener = listener;
        }

        // updates the remaining time at most every 200 ms until the sale starts
        Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                textView.setText(BaseApplication.getAppContext().getString(R.string.performance_current_state_we_prepare_for_sale_in) + "\n" + formatRemaining());

                // When 200 ms or less remain, the next tick is posted for exactly the time left so
                // the finish fires on time. For example, with 150 ms left it posts after 150 ms.
                // Once the end time has passed, the listener is called and nothing more is
                // scheduled.
                if (endTimeMillis - System.currentTimeMillis() > 0) {
                    long interval = 200;
                    if (endTimeMillis - System.currentTimeMillis() <= 200) {
                        interval = endTimeMillis - System.currentTimeMillis();
                    }
                    handler.postDelayed(this, interval);
                } else {
                    listener.onFinish(CountdownTimer.this);
                    handler.removeCallbacks(tickRunnable);
                }
            }
        };

        private String formatRemaining() {
            // Remaining milliseconds are cut to whole seconds before formatting, so 2999 ms counts
            // as 2.
            return DateFormatUtils.format((int) ((endTimeMillis - System.currentTimeMillis()) / 1000), "HH:mm:ss");
        }

        public void stop() {
            handler.removeCallbacks(tickRunnable);
        }

        /**
         * Runs one tick at once, which updates the text and schedules the next tick, or finishes
         * if the end time has already passed.
         */
        public void start() {
            tickRunnable.run();
        }
    }

    /**
     * Timers for the WePrepare rows currently on screen.
     */
    private ArrayList<CountdownTimer> countdowns = new ArrayList<>();

    @Override
    public void onPause() {
        super.onPause();
        for (CountdownTimer countdown : countdowns) {
            if (countdown != null) {
                countdown.stop();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Iterates over a copy because a timer that already expired finishes inside start, and its
        // listener removes it from countdowns during the loop.
        for (CountdownTimer countdown : new ArrayList<>(countdowns)) {
            if (countdown != null) {
                countdown.start();
            }
        }
    }

    private interface OnFinishListener {
        void onFinish(CountdownTimer countdown);
    }

    /**
     * The time label uses the formatted description unless it is null, empty or "0", and otherwise
     * shows the begin time as "d.M.yyyy HH:mm". A tap on the row opens the purchase screen by ids
     * in every state.
     */
    public View createPerformanceItemView(final Performance performance, ViewGroup viewGroup) {
        View view = getLayoutInflater().inflate(R.layout.event_detail_section_performances_item, viewGroup, false);
        TextView timeView = view.findViewById(R.id.date);
        if (performance.getFormattedDatetimeDescription() != null &&
                !performance.getFormattedDatetimeDescription().isEmpty() &&
                !performance.getFormattedDatetimeDescription().equals("0")) {
            timeView.setText(performance.getFormattedDatetimeDescription());
        } else {
            timeView.setText(DateFormatUtils.format((int) (performance.getBegin().getTime() / 1000), "d.M.yyyy HH:mm"));
        }
        HexagonButton buyButton = view.findViewById(R.id.item_buy);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyTicketsActivity.startWithIds(getActivity(), getEvent().getLocality(), performance.getID(), performance.getVenue().getID());
            }
        });
        View stateView = view.findViewById(R.id.item_state);

        // WePrepare shows a sale-start text with an optional countdown. Other states except Normal
        // and OnlyDomainCountry show the state view with a description dialog. Web-only or
        // OnlyDomainCountry rows get a buy button that opens the web dialog, and the remaining
        // rows get a plain buy button.
        if (performance.getCurrentState() == PerformanceCurrentState.WePrepare) {
            buyButton.setVisibility(View.GONE);
            stateView.setVisibility(View.GONE);

            TextView saleCountdown = view.findViewById(R.id.sale_countdown);
            saleCountdown.setVisibility(View.VISIBLE);
            // Static "for sale from" text that the timer replaces with a ticking text once it
            // starts.
            saleCountdown.setText(getString(R.string.performance_current_state_we_prepare_for_sale_from) + "\n"
                    + DateFormatUtils.format((int) (performance.getStartSale().getTime() / 1000), "d.M.yyyy HH:mm"));
            // Only a positive number of seconds creates a timer, so zero or negative values keep
            // the static text.
            if (performance.getStartSaleSeconds() > 0) {
                // When the countdown ends, the activity, cast to EventDetailActivity, restarts for
                // the event-out, and the timer is removed from countdowns.
                CountdownTimer countdown = new CountdownTimer(saleCountdown, performance.getStartSaleSeconds(), new OnFinishListener() {
                    @Override
                    public void onFinish(CountdownTimer countdown) {
                        ((EventDetailActivity) getActivity()).restartForEventOut();
                        countdowns.remove(countdown);
                    }
                });

                countdown.start();
                countdowns.add(countdown);
            }

            saleCountdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuyTicketsActivity.startWithIds(getActivity(), getEvent().getLocality(), performance.getID(), performance.getVenue().getID());
                }
            });
        } else if (performance.getCurrentState() != PerformanceCurrentState.Normal && performance.getCurrentState() != PerformanceCurrentState.OnlyDomainCountry) {
            buyButton.setVisibility(View.GONE);
            stateView.setVisibility(View.VISIBLE);
            final CharSequence description = performance.getCurrentState().getDescription(getContext());
            final String shortDescription = performance.getCurrentState().getDescriptionShort(getContext());

            stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogBase.Builder dialogBuilder = new DialogBase.Builder(getActivity());
                    dialogBuilder.setMessage(description).setTitle(shortDescription).setCenterMessage(true).setShowingCloseButton(true);
                    dialogBuilder.create().show();
                }
            });
        } else if (performance.isWebPurchaseOnly() || performance.getCurrentState() == PerformanceCurrentState.OnlyDomainCountry) {
            // A web-only performance reaches this branch only when its state is Normal or
            // OnlyDomainCountry, because the other states were handled above.
            buyButton.setVisibility(View.VISIBLE);
            stateView.setVisibility(View.GONE);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PerformanceWebDialog dialog = new PerformanceWebDialog();
                    dialog.setPerformanceId(performance.getID());
                    dialog.show(getChildFragmentManager());
                }
            });
        } else {
            // Normal, non-web-only rows: the buy button gets no listener of its own here.
            buyButton.setVisibility(View.VISIBLE);
            stateView.setVisibility(View.GONE);
        }

        return view;
    }
}
