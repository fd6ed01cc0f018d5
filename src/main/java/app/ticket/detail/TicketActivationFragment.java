/*
 * Ticket detail section for activation, whose button starts the activation screen for this ticket
 * package. When the package reports that activation is unavailable, the button is hidden and the
 * activated text is shown instead; otherwise both keep the visibility set in the layout.
 */
package app.ticket.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.purchase.core.LayoutIds;
import app.purchase.core.ViewIds;

import sk.quavania.android.purchase.activities.QuavaniaTicketActivationActivity;

public class TicketActivationFragment extends TicketDetailSectionFragment {

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        setContentLayout(LayoutIds.ticketDetailActivation);

        final Button activateButton = (sk.quavania.library.ui.widget.Button) findContainerView(ViewIds.activateButton);
        final View activatedView = findContainerView(ViewIds.activatedText);

        activateButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ticket package is read when the button is tapped.
                        QuavaniaTicketActivationActivity.start(getActivity(), getTicketPackage());
                    }
                });

        if (!getTicketPackage().isActivationAvailable()) {
            activateButton.setVisibility(View.GONE);
            activatedView.setVisibility(View.VISIBLE);
        }
    }
}
