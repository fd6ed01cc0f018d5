/*
 * Shows a performance dialog with a close button and a button that opens the performance's web
 * page in another app. The Performance comes from setPerformance or, after recreation, from the
 * saved state under "performance"; if it is still null when the dialog is adjusted, the dialog
 * dismisses itself.
 */
package app.buytickets.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.purchase.core.LayoutIds;
import app.purchase.core.ViewIds;

import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.ui.dialog.DialogBase;
import sk.quavania.library.ui.dialog.DialogFragment;

public class PerformanceDialog extends DialogFragment {

    private Performance performance;

    @Override
    protected void adjustDialog(final DialogBase dialog) {
        if (performance == null) {
            dismiss();
            return;
        }
        // The locality's base URL, then "/Performance/", then the id; an id of 42 gives the base
        // URL plus "/Performance/42".
        final String url = performance.getLocality().getBaseUrl() + "/Performance/" + performance.getID();
        final View button = dialog.findViewById(ViewIds.openUrlButton);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An implicit ACTION_VIEW intent lets the system choose which app handles the URL.
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    public void setPerformance(Performance event) {
        this.performance = event;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            performance = savedInstanceState.getParcelable("performance");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("performance", performance);
    }

    @Override
    protected void prepareDialogBuilder(DialogBase.Builder builder) {
        builder.setContentView(LayoutIds.performanceDialogLayout);
        builder.setShowingCloseButton(true);
    }

    @Override
    protected String getDialogTag() {
        return null;
    }
}
