package sk.quavania.library.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Simple dialog with a title, a message and an optional button.
 */
public class SimpleDialog extends DialogFragment {

    public interface SimpleDialogDismissListener {
        void onSimpleDialogDismiss();
    }

    public static final String TAG = "simpleDialog";

    String buttonText;
    /**
     * This field is separate from the base class's dismissListener and is set only through
     * setSimpleDialogDismissListener. On dismiss both are called, the base one first.
     */
    SimpleDialogDismissListener dismissListener;
    String message;
    String title;

    @Override
    protected void adjustDialog(DialogBase dialog) {
        dialog.setTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // buttonText and the listener are not saved, so after recreation they are null.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onSimpleDialogDismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
    }

    @Override
    protected void prepareDialogBuilder(DialogBase.Builder builder) {
        builder.setTitle(title);
        builder.setMessage(message);

        // Without button text no button is added. The back key still dismisses through the base
        // key listener.
        if (buttonText != null) {
            builder.setPrimaryButton(buttonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismisses through the fragment so onDismiss runs and both listeners are
                    // called.
                    SimpleDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Set string buttonText which should appear in dialog. Dialog button
     * does not need to be set, and its click dismisses the dialog.
     */
    public void setButtonText(Context context, int buttonTextId) {
        this.buttonText = context.getText(buttonTextId).toString();
    }

    /**
     * Set string buttonText which should appear in dialog. Dialog button is not
     * required, respectively its text should not be set.
     */
    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setMessage(Context context, int messageId) {
        this.message = context.getText(messageId).toString();
    }

    /**
     * Set message of this simple dialog.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(Context context, int titleId) {
        this.title = context.getText(titleId).toString();
    }

    /**
     * Set title of this simple dialog.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setSimpleDialogDismissListener(
            SimpleDialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    protected String getDialogTag() {
        return TAG;
    }
}
