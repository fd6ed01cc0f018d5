/*
 * Ticket detail section for the event description. After inflating its layout it looks up the
 * description text view and wires a button that opens the ticket package's description in an HTML
 * content dialog. The description is read from the ticket package when the button is tapped, not
 * when the section is built.
 */
package app.ticket.detail;

import android.os.Bundle;
import android.view.View;

import app.purchase.core.LayoutIds;
import app.purchase.core.ViewIds;

import sk.quavania.android.purchase.activities.QuavaniaHtmlContentDialogActivity;
import sk.quavania.library.ui.widget.TextView;

public class EventDescriptionFragment extends TicketDetailSectionFragment {

    private void findDescriptionView() {
        TextView descriptionView = (TextView) findContainerView(ViewIds.descriptionText);
    }

    private void bindDescriptionButton() {
        findContainerView(ViewIds.descriptionButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuavaniaHtmlContentDialogActivity.startFromView(EventDescriptionFragment.this, getTicketPackage().getDescription());
                    }
                });
    }

    /**
     * The layout must be set first, because both helpers look their views up with
     * findContainerView.
     */
    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        setContentLayout(LayoutIds.ticketDetailDescription);

        findDescriptionView();
        bindDescriptionButton();
    }
}
