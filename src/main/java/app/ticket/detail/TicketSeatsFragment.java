/*
 * Lists the seats of the package's first performance under a heading that counts them.
 * onContentReady binds the heading and container, sets the label, then fills the container with a
 * separator followed by a seat row for each seat. Each row shows the sector, an optional row and
 * seat with side, and owner name and value pairs. With no performances nothing is rendered and the
 * label keeps its layout text.
 */
package app.ticket.detail;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import sk.quavania.android.purchase.entities.Ticketing.OwnerInfo;
import sk.quavania.android.purchase.entities.simple.TicketPerformance;
import sk.quavania.android.purchase.entities.simple.TicketSeat;
import sk.quavania.library.ui.widget.TextView;

public class TicketSeatsFragment extends TicketDetailSectionFragment {

    ViewGroup seatsContainer;
    TextView totalLabel;

    private void populateSeats() {
        // A missing performance or a null seat list leaves the container untouched.
        if (getSelectedPerformance() == null || getSelectedPerformance().getTicketSeats() == null) {
            return;
        }
        // Clearing first makes a repeated call replace the rows rather than duplicate them.
        seatsContainer.removeAllViews();
        for (int i = 0; i < getSelectedPerformance().getTicketSeats().size(); i++) {
            // Each seat is preceded by a separator, so n seats add 2n children; for example 3
            // seats give 6.
            View containerItem = createSeatContainer(seatsContainer);
            seatsContainer.addView(containerItem);
            TicketSeat ticketSeat = getSelectedPerformance().getTicketSeats().get(i);
            View view = buildSeatView(ticketSeat, i, seatsContainer);
            seatsContainer.addView(view);
        }
    }

    private View createSeatContainer(ViewGroup parent) {
        return getLayoutInflater().inflate(LayoutIds.item_ticket_seat_separator, parent, false);
    }

    private View buildSeatView(TicketSeat ticketSeat, int index, ViewGroup parent) {

        View item = getLayoutInflater().inflate(LayoutIds.item_ticket_seat, parent, false);


        ViewGroup ownersGroup = (ViewGroup) item.findViewById(ViewIds.owner_info_container);
        ((TextView) item.findViewById(ViewIds.sector_name)).setText(ticketSeat.getSectorName());
        // A null or empty row name leaves row_name with its layout text.
        if (ticketSeat.getRowName() != null && !ticketSeat.getRowName().isEmpty()) {
            ((TextView) item.findViewById(ViewIds.row_name)).setText(ticketSeat.getRowName());
        }
        if (ticketSeat.getSeatName() != null && !ticketSeat.getSeatName().isEmpty()) {
            TextView seatName = (TextView) item.findViewById(ViewIds.seat_name);
            if (ticketSeat.getSeatSide() != null && !ticketSeat.getSeatSide().isEmpty()) {
                // For example seat "12" with side "L" shows "12 L".
                seatName.setText(ticketSeat.getSeatName() + " " + ticketSeat.getSeatSide());
            } else {
                seatName.setText(ticketSeat.getSeatName());
            }
        }

        if (ticketSeat.getOwnerInfo() != null && !ticketSeat.getOwnerInfo().isEmpty()) {
            // One owner row per entry is added into this seat's own owner_info_container, not the
            // outer list.
            for (OwnerInfo ownerInfo : ticketSeat.getOwnerInfo()) {
                View itm = getLayoutInflater().inflate(LayoutIds.item_ticket_owner_info, ownersGroup, false);
                ((TextView) itm.findViewById(ViewIds.owner_info_name)).setText(ownerInfo.getName());
                ((TextView) itm.findViewById(ViewIds.owner_info_value)).setText(ownerInfo.getValue());
                ownersGroup.addView(itm);
            }
        }

        return item;
    }

    /**
     * Always the first performance in the list; null when the list is null or empty.
     */
    private TicketPerformance getSelectedPerformance() {
        if (getTicketPackage().getTicketPerformances() == null || getTicketPackage().getTicketPerformances().size() <= 0) {
            return null;
        }
        return getTicketPackage().getTicketPerformances().get(0);
    }




    private void bindViews() {
        totalLabel = (TextView) findContainerView(ViewIds.tickets_title);
        seatsContainer = (ViewGroup) findContainerView(ViewIds.tickets_container);

    }

    private void updateTotalLabel() {
        if (getSelectedPerformance() == null) {
            return;
        }
        int seatCount = 0;
        if (getSelectedPerformance().getTicketSeats() != null) {
            seatCount = getSelectedPerformance().getTicketSeats().size();
        }
        // For example 3 seats give the tickets string followed by " (3)"; a null seat list counts
        // as 0.
        String text = getString(StringIds.tickets) + " (" + String.valueOf(seatCount) + ")";
        totalLabel.setText(text);


    }


    @Override
    protected void onContentReady(Bundle bundle) {
        super.onContentReady(bundle);
        setContentLayout(LayoutIds.fragment_ticket_seats);

        // Views must be bound before the label and seats are filled, since both write into them.
        bindViews();
        updateTotalLabel();
        populateSeats();
    }
}
