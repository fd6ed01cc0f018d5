/*
 * Shows a fixed layout in a dialog and tells an optional listener when it is dismissed;
 * adjustDialog is empty, so the layout needs no binding.
 */
package app.buytickets.dialogs;

import android.content.DialogInterface;

import app.purchase.core.LayoutIds;

import sk.quavania.library.ui.dialog.DialogBase;
import sk.quavania.library.ui.dialog.DialogFragment;

public class DismissNotifyDialog extends DialogFragment  {

    /**
     * Class.toString gives "class " followed by the fully qualified name, which serves as the
     * dialog tag.
     */
    public static final String TAG = DismissNotifyDialog.class.toString();
    private DismissListener listener;

    public interface DismissListener {
        void onDismissed();
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    protected String getDialogTag() {
        return TAG;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base dismissal and is skipped when no listener was set; the listener is a
        // plain field and is not put into saved state.
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    protected void adjustDialog(DialogBase dialog) {

    }

    @Override
    protected void prepareDialogBuilder(DialogBase.Builder dialogBuilder) {
        dialogBuilder.setContentView(LayoutIds.dismissNotifyLayout);
    }
}
