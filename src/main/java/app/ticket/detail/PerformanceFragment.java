package app.ticket.detail;

import android.os.Bundle;

import app.purchase.core.LayoutIds;
import app.purchase.core.ViewIds;

import sk.quavania.android.purchase.app.PurchaseUtils;
import sk.quavania.android.purchase.entities.simple.TicketPerformance;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.DateFormatUtils;

/**
 * Section showing the first performance's date and the days left until it.
 */
public class PerformanceFragment extends TicketDetailSectionFragment {

    TextView dateText;

    private void bindDateView() {
        dateText = (TextView) findContainerView(ViewIds.text);
    }

    private void showPerformanceDate() {
        // When the section is not active, the date text is left unset.
        if (isActive()) {
            // Only the first performance is shown, so the list must not be empty.
            TicketPerformance performance = getTicketPackage().getTicketPerformances().get(0);
            String date = performance.getDateFormatted();

            // Falls back to formatting the begin time when no preformatted date is available. The
            // preformatted date already ends with the days left (TicketsObjectBuilder), so they are
            // added only to the fallback.
            if (date == null || date.isEmpty()) {
                date = DateFormatUtils.formatDate(DateFormatUtils.toDate(performance.getBegin()), "d.M.yyyy HH:mm");
                date += " (" + PurchaseUtils.getDaysLeftText(getContext(), performance.getBegin()) + ")";
            }
            dateText.setText(date);
        }
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        setContentLayout(LayoutIds.ticketDetailPerformance);

        bindDateView();
        showPerformanceDate();
    }
}
