/*
 * Ticket detail section that inflates an empty layout when its content is ready and holds no
 * state.
 */
package app.ticket.detail;

import android.os.Bundle;

import app.purchase.core.LayoutIds;

public class EmptyDetailFragment extends TicketDetailSectionFragment {

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        setContentLayout(LayoutIds.ticketDetailEmpty);
    }
}
