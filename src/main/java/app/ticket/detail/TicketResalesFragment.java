/*
 * Shows a resale button that opens the resale activity for the current ticket package, and hides
 * the button when the package does not allow resale.
 */
package app.ticket.detail;

import android.os.Bundle;
import android.view.View;

import app.purchase.core.LayoutIds;
import app.purchase.core.ViewIds;
import sk.quavania.android.purchase.activities.QuavaniaTicketsResalesActivity;
import sk.quavania.android.purchase.app.ToolbarActivity;

public class TicketResalesFragment extends TicketDetailSectionFragment {


    @Override
    protected void onContentReady(Bundle bundle) {
        super.onContentReady(bundle);
        setContentLayout(LayoutIds.fragment_ticket_resale);
        View resaleButtonContainer = findContainerView(ViewIds.resale_button);

        resaleButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast assumes the host activity is a ToolbarActivity; any other host throws
                // ClassCastException on tap.
                QuavaniaTicketsResalesActivity.launch((ToolbarActivity) getActivity(), getTicketPackage());
            }
        });

        if (!getTicketPackage().isResaleAvailable()) {
            resaleButtonContainer.setVisibility(View.GONE);
        }
    }
}
