/*
 * Ticket detail section that shows the venue's name and full address in one text view, on two
 * lines joined by a newline, filled once the layout is inflated.
 */
package app.ticket.detail;

import android.os.Bundle;

import app.purchase.core.LayoutIds;
import app.purchase.core.ViewIds;

import sk.quavania.library.ui.widget.TextView;

public class VenueFragment extends TicketDetailSectionFragment {

    TextView venueText;

    private void bindVenueView() {
        venueText = (TextView) findContainerView(ViewIds.text);
    }

    private void showVenueInfo() {
        // name + address
        final String venueName = getTicketPackage().getVenue().getName();
        final String venueAddress = getTicketPackage().getVenue().getFullAddress();
        venueText.setText(venueName + "\n" + venueAddress);
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        setContentLayout(LayoutIds.ticketDetailVenue);

        bindVenueView();
        showVenueInfo();
    }
}
