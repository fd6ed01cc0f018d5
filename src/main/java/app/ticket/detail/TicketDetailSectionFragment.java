/*
 * Base for ticket detail sections: each reads the ticket package and its actionable flag from the
 * hosting activity, which onAttach stores as a TicketDetailCallback.
 */
package app.ticket.detail;

import android.content.Context;

import sk.quavania.android.purchase.app.PurchaseFragment;
import sk.quavania.android.purchase.entities.simple.TicketPackage;

public class TicketDetailSectionFragment extends PurchaseFragment {

    protected TicketDetailCallback callback;

    public TicketPackage getTicketPackage() {
        return callback.getPackage();
    }

    public boolean isActive() {
        return callback.isPackageActionable();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any other context throws, so getTicketPackage and isActive can rely on
        // callback being set once the fragment is attached.
        if (context instanceof TicketDetailCallback) {
            callback = (TicketDetailCallback) context;
        } else {
            throw new RuntimeException("Activity must implement TicketDetailSectionFragmentCallback");
        }
    }

    public interface TicketDetailCallback {
        TicketPackage getPackage();

        boolean isPackageActionable();
    }
}
