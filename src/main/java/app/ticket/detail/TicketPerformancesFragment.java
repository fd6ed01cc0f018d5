/*
 * Renders one row per performance of the ticket package, showing its name, its date and an active
 * or inactive marker. Tapping a row opens the activation activity for that performance when
 * activation is available for the package, and otherwise shows an error message.
 */
package app.ticket.detail;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import sk.quavania.android.purchase.activities.QuavaniaTicketActivationActivity;
import sk.quavania.android.purchase.entities.simple.TicketPerformance;
import sk.quavania.library.ui.widget.TextView;

public class TicketPerformancesFragment extends TicketDetailSectionFragment {

    ViewGroup performancesContainer;

    private void populatePerformances() {

        // The package and its list are fetched through the callback on every pass, so the loop
        // reads whatever the activity currently returns.
        for (int i = 0; i < getTicketPackage().getTicketPerformances().size(); i++) {
            final TicketPerformance performance = getTicketPackage().getTicketPerformances().get(i);
            // attachToRoot is false so the container's layout params apply while the row is added
            // explicitly by addView below.
            View item = getLayoutInflater().inflate(LayoutIds.item_ticket_performance, performancesContainer, false);
            ((TextView) item.findViewById(ViewIds.performance_name)).setText(performance.getName());
            ((TextView) item.findViewById(ViewIds.performance_date)).setText(performance.getDateFormatted());
            View active = item.findViewById(ViewIds.performance_active);
            View inactive = item.findViewById(ViewIds.performance_inactive);

            // The marker follows the package, not the performance, so every row shows the same
            // one; only one of the two views is made visible and the other keeps its layout
            // visibility.
            if (getTicketPackage().isActivationAvailable()) {
                active.setVisibility(View.VISIBLE);
            } else {
                inactive.setVisibility(View.VISIBLE);
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Availability is checked again at tap time, because the package may have
                    // changed since the row was built.
                    if (getTicketPackage().isActivationAvailable()) {
                        QuavaniaTicketActivationActivity.start(getActivity(), getTicketPackage(), performance);
                    } else {
                        String message = getString(StringIds.activation_not_available);
                        // The title is empty, so only the message is shown.
                        showError("", message);
                    }
                }
            });
            performancesContainer.addView(item);
        }
    }

    @Override
    protected void onContentReady(Bundle bundle) {
        super.onContentReady(bundle);
        setContentLayout(LayoutIds.fragment_ticket_performances);
        performancesContainer = (ViewGroup) findContainerView(ViewIds.performances_container);

        // Runs after the layout is set, so performancesContainer is bound before rows are
        // appended.
        populatePerformances();
    }
}
