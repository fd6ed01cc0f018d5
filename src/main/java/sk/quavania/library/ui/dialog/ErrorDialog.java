/*
 * Error dialog with a title, a centred message and a single button that closes it. Title and
 * message are set before showing, read by prepareDialogBuilder when the dialog is built, and saved
 * and restored across recreation along with a shown flag. That flag turns repeated show calls into
 * no-ops while the dialog is up; it is cleared on dismissal, when the registered listener is also
 * notified.
 */
package sk.quavania.library.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import sk.quavania.library.StringIds;

/**
 * Basic error dialog with only one positive answer.
 */
public class ErrorDialog extends DialogFragment {

    public interface ErrorDialogListener {
        void onErrorDialogDismiss();
    }

    public static final String TAG = "errorDialog";

    private ErrorDialogListener errorDialogListener;
    private String message;
    private String tag;
    private String title;

    /**
     * True from a successful show until onDismiss; it is persisted so that a recreated fragment
     * still rejects a second show.
     */
    private boolean shown = false;

    @Override
    protected void adjustDialog(DialogBase dialog) {
        dialog.setTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring here, before onCreateDialog runs, lets prepareDialogBuilder see the saved
        // title and message; the listener is not saved, so it has to be set again after
        // recreation.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            shown = savedInstanceState.getBoolean("shown");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Cleared before the listener is notified, so the listener can show this dialog again.
        shown = false;

        if (errorDialogListener != null) {
            errorDialogListener.onErrorDialogDismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putBoolean("shown", shown);
    }

    @Override
    protected void prepareDialogBuilder(DialogBase.Builder builder) {
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCenterMessage(true);
        builder.setPrimaryButton(StringIds.errorDialogButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses the dialog itself; the fragment's onDismiss still runs because the
                // androidx DialogFragment listens for its dialog's dismissal.
                dialog.dismiss();
            }
        });
    }

    /**
     * This listener is notified on dialog being dismissed.
     */
    public void setErrorDialogListener(ErrorDialogListener errorDialogListener) {
        this.errorDialogListener = errorDialogListener;
    }

    /**
     * getText may return styled text; toString keeps only the characters.
     */
    public void setMessage(Context context, int messageId) {
        this.message = context.getText(messageId).toString();
    }

    /**
     * Set message of this error dialog.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(Context context, int titleId) {
        this.title = context.getText(titleId).toString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Shows the dialog unless it is already shown.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Also reached from show(manager) and the listener overload in the base class, because
        // both call this method with the dialog tag.
        if (shown) {
            return;
        }
        super.show(fragmentManager, tag);
        shown = true;
    }

    @Override
    protected String getDialogTag() {
        return TAG;
    }
}
