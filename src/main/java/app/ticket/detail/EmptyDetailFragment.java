package app.ticket.detail;

import android.os.Bundle;

import app.purchase.core.LayoutIds2;

/**
 * Section with a static layout and no bound data.
 */
public class EmptyDetailFragment extends TicketDetailSectionFragment {

    @Override
    protected void onSectionReady(Bundle savedInstanceState) {
        super.onSectionReady(savedInstanceState);

        setSectionLayout(LayoutIds2.ticketDetailEmpty);
    }
}
