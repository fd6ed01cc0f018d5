/*
 * Feeds a RecyclerView with ticket packages held by the callback, which also supplies the inflater
 * and receives taps. onCreateViewHolder inflates the ticket row and caches its subviews, and
 * onBindViewHolder fills image, name, date and place for the package at that position. Each row
 * shows either the activate button or the inactive view, depending on whether the package can be
 * activated now. Both of these views forward to onActivateClick, so the callback decides what a
 * tap on an inactive ticket does.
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

import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;

/**
 * Adapter used for ticket list view.
 */
public class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.TicketViewHolder> {

    /**
     * Source of the ticket list and receiver of both kinds of tap; it is used without a null
     * check.
     */
    protected TicketAdapterCallback callback;

    public TicketListAdapter(Context context, TicketAdapterCallback callback) {
        super();

        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as an empty one rather than an error.
        return callback.getTickets() != null ? callback.getTickets().size() : 0;
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        // Only positions below getItemCount are bound, so the list is non-null whenever this runs.
        final TicketPackage ticket = callback.getTickets().get(position);

        PurchaseLibrary.getInstance().loadImage(ticket.getImageUrl(), holder.image);

        holder.nameText.setText(ticket.getName());
        holder.dateText.setText(ticket.getDateFormatted());
        holder.placeText.setText(ticket.getPlaceFormatted());

        // Reassigned on every bind so that a recycled row reports the ticket it shows now, not an
        // earlier one.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onTicketClick(ticket);
            }
        });

        // Exactly one of the two views is visible; setting both each time clears the state a
        // recycled holder carries over.
        if (ticket.isActivationAvailable()) {
            holder.activateButton.setVisibility(View.VISIBLE);
            holder.inactiveButton.setVisibility(View.GONE);
        } else {
            holder.activateButton.setVisibility(View.GONE);
            holder.inactiveButton.setVisibility(View.VISIBLE);
        }

        // The inactive view gets the same handler as the activate button, so a tap on either
        // reaches onActivateClick with this ticket.
        holder.inactiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onActivateClick(ticket);
            }
        });

        holder.activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onActivateClick(ticket);
            }
        });
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only so the row's layout params are resolved; RecyclerView attaches
        // the view.
        View view = callback.getLayoutInflater().inflate(LayoutIds.ticketListItem, parent, false);

        return new TicketViewHolder(view);
    }

    // Item view holder
    protected class TicketViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private ImageView image;

        /**
         * Shown when the package can be activated now.
         */
        private View activateButton;

        /**
         * Shown in place of activateButton otherwise; it still reports taps.
         */
        private View inactiveButton;

        private TextView nameText;

        private TextView dateText;

        private TextView placeText;

        public TicketViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            image = itemView.findViewById(ViewIds.image);
            activateButton = itemView.findViewById(ViewIds.activateButton);
            inactiveButton = itemView.findViewById(ViewIds.inactiveButton);
            nameText = itemView.findViewById(ViewIds.name);
            placeText = itemView.findViewById(ViewIds.place);
            dateText = itemView.findViewById(ViewIds.date);
        }
    }

    /**
     * Implemented by the host; getTickets may return null, which displays an empty list.
     */
    public interface TicketAdapterCallback {

        LayoutInflater getLayoutInflater();

        ArrayList<TicketPackage> getTickets();

        void onTicketClick(TicketPackage ticketPackage);

        void onActivateClick(TicketPackage ticketPackage);
    }
}
