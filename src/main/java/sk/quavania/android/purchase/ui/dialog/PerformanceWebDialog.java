/*
 * Shows a dialog whose content layout holds a button that opens the web page of one performance
 * through an ACTION_VIEW intent. The caller sets the performance id before showing it, and
 * onSaveInstanceState and onCreate carry the id across recreation under the "performanceId" key.
 * prepareDialogBuilder supplies the layout and the close button, and adjustDialog then finds the
 * button in that layout and wires it to a URL built from the configured base URL.
 */
package sk.quavania.android.purchase.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.ViewIds;

import sk.quavania.library.ui.dialog.DialogBase;
import sk.quavania.library.ui.dialog.DialogFragment;

/**
 * Dialog that opens the performance page in the web browser.
 */
public class PerformanceWebDialog extends DialogFragment {

    /**
     * Stays 0 if setPerformanceId was never called and nothing was restored.
     */
    private int performanceId;

    @Override
    protected void adjustDialog(DialogBase dialog) {
        // The URL is built once here and captured by the listener, so calling setPerformanceId
        // after the dialog is adjusted does not change it; a base URL ending in /site with id 42
        // gives .../site/Performance/42.
        final String url = PurchaseLibrary.getInstance().getConfig()
                .getBaseUrl() + "/Performance/" + performanceId;

        dialog.findViewById(ViewIds.openWebButton)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                });
    }

    public void setPerformanceId(int performanceId) {
        this.performanceId = performanceId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A non-null bundle means the fragment is being recreated, so the id saved in
        // onSaveInstanceState replaces the default before the dialog is built.
        if (savedInstanceState != null) {
            performanceId = savedInstanceState.getInt("performanceId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putInt("performanceId", performanceId);
    }

    @Override
    protected void prepareDialogBuilder(DialogBase.Builder builder) {
        builder.setContentView(LayoutIds.performanceWebContent);
        builder.setShowingCloseButton(true);
    }

    @Override
    protected String getDialogTag() {
        return "PerformanceWebOnlyDialog";
    }

}
