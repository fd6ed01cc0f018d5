/*
 * Feeds a RecyclerView with events that the callback owns, together with the inflater and the
 * click handling, so the adapter keeps no list of its own. onCreateViewHolder inflates the event
 * row and caches its subviews in a holder. onBindViewHolder then fills image, name, date and
 * place, sends row taps back to the callback and shows exactly one of the two availability badges.
 * The list is read through the callback on every call, so changes to it reach the screen only
 * after a notify call on this adapter.
 */
package sk.quavania.android.purchase.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.ViewIds;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.simple.Event;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;

/**
 * Adapter used for event list view.
 */
public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventViewHolder> {

    /**
     * Supplies the data, the inflater and the click target; it is dereferenced without a check, so
     * it must be non-null.
     */
    protected EventAdapterCallback callback;

    public EventListAdapter(Context context, EventAdapterCallback callback) {
        super();

        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the host can create the adapter before its data arrives.
        return callback.getEvents() != null ? callback.getEvents().size() : 0;
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        // No null check is needed here because RecyclerView binds only positions below
        // getItemCount, which is 0 while the list is null.
        final Event event = callback.getEvents().get(position);

        PurchaseLibrary.getInstance().loadImage(event.getImageUrl(), holder.image);

        holder.nameText.setText(event.getName());
        holder.dateText.setText(event.getDateFormatted());
        holder.placeText.setText(event.getPlaceFormatted());

        // The listener is replaced on every bind because holders are recycled; the captured event
        // is the one bound now, so a reused row never reports the event it showed before.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onEventClick(event);
            }
        });

        // Both badges are set on every bind, since a recycled holder keeps whatever visibility the
        // previous event gave it.
        if (event.isPurchaseAvailable()) {
            holder.availableBadge.setVisibility(View.VISIBLE);
            holder.unavailableBadge.setVisibility(View.GONE);
        } else {
            holder.availableBadge.setVisibility(View.GONE);
            holder.unavailableBadge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the row's XML layout params, while
        // RecyclerView attaches the view itself.
        View view = callback.getLayoutInflater().inflate(LayoutIds.eventListItem, parent, false);

        return new EventViewHolder(view);
    }

    // Item view holder
    protected class EventViewHolder extends RecyclerView.ViewHolder {

        /**
         * The whole row, used as the tap target.
         */
        private View rootView;

        private ImageView image;

        private View availableBadge;

        private View unavailableBadge;

        private TextView nameText;

        private TextView dateText;

        private TextView placeText;

        public EventViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            image = itemView.findViewById(ViewIds.image);
            availableBadge = itemView.findViewById(ViewIds.availableBadge);
            unavailableBadge = itemView.findViewById(ViewIds.unavailableBadge);
            nameText = itemView.findViewById(ViewIds.name);
            placeText = itemView.findViewById(ViewIds.place);
            dateText = itemView.findViewById(ViewIds.date);
        }
    }

    /**
     * Implemented by the screen hosting the list; getEvents may return null.
     */
    public interface EventAdapterCallback {

        LayoutInflater getLayoutInflater();

        ArrayList<Event> getEvents();

        void onEventClick(Event event);
    }
}
