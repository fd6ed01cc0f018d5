/*
 * Shows the event list that PurchaseLibrary delivers to its events listener. A progress view is
 * shown while waiting, the list when events exist, and an empty view otherwise. The waiting flag
 * is saved across recreation. Tapping an event opens the purchase flow when buying is available,
 * and otherwise shows the event's status in a toast.
 */
package sk.quavania.android.purchase.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.ViewIds;

import java.util.ArrayList;

import sk.quavania.android.purchase.app.ToolbarActivity;
import sk.quavania.android.purchase.entities.simple.Event;
import sk.quavania.android.purchase.ui.list.EventListAdapter;

public class QuavaniaEventsActivity extends ToolbarActivity implements PurchaseLibrary.EventsListener, EventListAdapter.EventAdapterCallback {
    View progressView;
    View emptyView;

    RecyclerView.Adapter adapter;
    RecyclerView eventsList;
    protected ArrayList<Event> events;
    boolean waitingForEvents;

    private void restoreLoadingState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            waitingForEvents = savedInstanceState.getBoolean("waitingForEvents");
        }
        // Registers as a listener whenever no events are held, including when a pending load is
        // restored from saved state.
        if (events == null) {
            waitingForEvents = true;
            PurchaseLibrary.getInstance().addEventsListener(this);
        }
    }

    private void setupViews() {
        emptyView = findViewById(ViewIds.emptyId);
        progressView = findViewById(ViewIds.progressId);
        eventsList = findViewById(ViewIds.eventsListId);
        eventsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The factory method is protected, so a subclass can supply a different adapter.
        adapter = createAdapter();
        eventsList.setAdapter(adapter);
    }

    private void updateVisibility() {
        // Exactly one of the three views ends up visible. Waiting takes precedence over both the
        // list and the empty view.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        eventsList.setVisibility(View.GONE);
        if (waitingForEvents) {
            progressView.setVisibility(View.VISIBLE);
        } else if (events != null && !events.isEmpty()) {
            eventsList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected RecyclerView.Adapter createAdapter() {
        return new EventListAdapter(this, this);
    }

    @Override
    public ArrayList<Event> getEvents() {
        // Returns null until onEventsLoaded has delivered a list.
        return events;
    }

    @Override
    public void onEventsLoaded(ArrayList<Event> events) {
        // The list is stored and the views are refreshed in one step, so the adapter is notified
        // before the list becomes visible.
        waitingForEvents = false;
        this.events = events;
        updateVisibility();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.eventsLayout);
        // Runs after setContentView but before setupViews, so the waiting flag is already settled
        // when updateVisibility first runs.
        restoreLoadingState(savedInstanceState);
        setupViews();
        updateVisibility();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("waitingForEvents", waitingForEvents);
    }

    @Override
    public void onEventClick(Event event) {
        if (event.isPurchaseAvailable()) {
            BuyTicketsActivity.startFromSimpleEvent(this, event);
        } else {
            // The event's status text tells the user why buying is not available.
            Toast.makeText(this, event.getStatus(), Toast.LENGTH_LONG).show();
        }
    }
}
