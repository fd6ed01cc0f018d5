/*
 * Shows a dialog listing an event's performances grouped by city and opens the purchase screen for
 * the one tapped. The event and the full performance list arrive as intent extras, or from saved
 * state after re-creation. onCreate must inflate the layout and find the container before
 * readState, groupPerformancesByCity and buildList run, in that order. Only performances sold in
 * the app and in the Normal state are kept, grouped by city in the order each city first appears.
 * Tapping a row starts BuyTicketsActivity with that performance's ids and closes the dialog.
 */
package sk.quavania.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.purchase.core.PurchaseLibrary;

import java.util.ArrayList;
import java.util.Iterator;

import sk.quavania.android.R;
import sk.quavania.android.app.AppDialogActivity;
import sk.quavania.android.purchase.activities.BuyTicketsActivity;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PerformanceCurrentState;
import sk.quavania.android.purchase.entities.Venue.City;
import sk.quavania.library.ui.widget.RadioButton;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.DateFormatUtils;

public class PerformancesMapSelectDialogActivity extends AppDialogActivity {

    /**
     * City id to that city's kept performances, in input order. A list is created only when its
     * first performance is added, so no stored list is empty.
     */
    private SparseArray<ArrayList<Performance>> performancesByCity = new SparseArray<>();
    /**
     * City ids in first-seen order. SparseArray iterates by ascending key, so this list is what
     * keeps the on-screen order.
     */
    private ArrayList<Integer> cityIds = new ArrayList<>();

    private Event event;
    private LinearLayout container;
    /**
     * The raw list as received. This, not the grouping, is what gets saved and restored.
     */
    private ArrayList<Performance> performances;

    /**
     * Rebuilds the rows from scratch. Example with city A (2 performances) then B (1): header A,
     * row, item separator, row, separator, header B, row. The child-count check skips the
     * separator before the first group.
     */
    private void buildList() {

        container.removeAllViews();
        for (int i = 0; i < cityIds.size(); i++) {
            Integer id = cityIds.get(i);

            if (container.getChildCount() > 0) {
                container.addView(createSeparator());
            }

            ArrayList<Performance> performanceList = performancesByCity.get(id);

            // Safe to read element 0 because every stored list is non-empty, and all its entries
            // share this city id.
            City city = performanceList.get(0).getCity();
            View view = createCityItem(city, performanceList, container);
            container.addView(view);
            Iterator<Performance> iter = performanceList.iterator();
            while (iter.hasNext()) {
                Performance performance = iter.next();
                view = createPerformanceItem(performance, container);
                container.addView(view);
                if (iter.hasNext()) {
                    container.addView(createItemSeparator());
                }
            }
        }
    }

    private View createItemSeparator() {
        return getLayoutInflater().inflate(R.layout.performances_map_select_item_separator, container, false);
    }

    private View createSeparator() {
        return getLayoutInflater().inflate(R.layout.simple_separator, container, false);
    }

    /**
     * The address line shows the venue name and full address of the group's first performance
     * only.
     */
    private View createCityItem(City city, ArrayList<Performance> performanceList, ViewGroup container) {
        View view = getLayoutInflater().inflate(R.layout.performances_map_select_city_item, container, false);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(city.getName());
        TextView address = (TextView) view.findViewById(R.id.address);
        StringBuilder sb = new StringBuilder();
        Performance performance = performanceList.get(0);
        address.setText(sb.append(performance.getVenue().getName()).append(", ")
                .append(performance.getVenue().getFullAddress()));
        view.setSelected(true);
        return view;
    }

    /**
     * initViews runs before getCircleButton is used. The button closes the dialog without starting
     * a purchase.
     */
    private void setupCloseButton() {
        initViews();

        getCircleButton().setVisibility(View.VISIBLE);
        getCircleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Requires performances to be non-null. It appends to the map and id list, so it must run only
     * once on fresh fields, as onCreate does.
     */
    private void groupPerformancesByCity() {
        for (Performance performance : performances) {

            // Only performances that can be bought in the app and are in the normal state are listed
            if (!performance.isWebPurchaseOnly() &&
                    performance.getCurrentState() == PerformanceCurrentState.Normal) {

                ArrayList<Performance> performanceList = performancesByCity.get(performance.getCity().getID());
                if (performanceList == null) {
                    cityIds.add(performance.getCity().getID());
                    performanceList = new ArrayList<>();
                    performancesByCity.put(performance.getCity().getID(), performanceList);
                }

                performanceList.add(performance);
            }

        }
    }

    /**
     * Saved state wins over intent extras. With neither, both fields stay null.
     */
    private void readState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            event = savedInstanceState.getParcelable("event");
            performances = savedInstanceState.getParcelableArrayList("performances");
        } else if (getIntent().getExtras() != null) {
            event = getIntent().getExtras().getParcelable("event");
            performances = getIntent().getExtras().getParcelableArrayList("performances");
        }
    }


    /**
     * Uses the same keys that readState and onSaveInstanceState read and write.
     */
    public static void start(AppDialogActivity context, Event event, ArrayList<Performance> performances) {
        Intent intent = new Intent(context, PerformancesMapSelectDialogActivity.class);
        intent.putExtra("event", event);
        intent.putParcelableArrayListExtra("performances", performances);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the inflated views pick up the accent theme.
        setTheme(PurchaseLibrary.getInstance().getAccentColorResId());
        setContentView(R.layout.performances_map_select_dialog_activity);
        container = (LinearLayout)findViewById(R.id.holder);
        setupCloseButton();
        readState(savedInstanceState);
        groupPerformancesByCity();
        buildList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("event", event);
        outState.putParcelableArrayList("performances", performances);
    }


    public View createPerformanceItem(final Performance performance, ViewGroup container) {
        View view = getLayoutInflater().inflate(R.layout.performances_map_select_item, container, false);

        TextView titleView = (TextView) view.findViewById(R.id.text);
        // Falls back to the begin time when the description is null, empty or "0". Milliseconds
        // become whole seconds, e.g. 1500000000500 ms gives 1500000000, formatted as "d.M.yyyy
        // HH:mm".
        if (performance.getFormattedDatetimeDescription() == null ||
                performance.getFormattedDatetimeDescription().isEmpty() ||
                performance.getFormattedDatetimeDescription().equals("0")) {
            titleView.setText(DateFormatUtils.formatDate((int) (performance.getBegin().getTime() / 1000), "d.M.yyyy HH:mm"));
        } else {
            titleView.setText(performance.getFormattedDatetimeDescription());
        }

        RadioButton radio = (RadioButton) view.findViewById(R.id.radio);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the event's locality with the performance and venue ids. finish then
                // removes the dialog from the back stack.
                BuyTicketsActivity.startWithIds(PerformancesMapSelectDialogActivity.this, event.getLocality(), performance.getID(), performance.getVenue().getID());
                finish();
            }
        });
        return view;
    }
}
