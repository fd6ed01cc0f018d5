/*
 * Two-button confirmation dialog fragment whose title, message, button labels and icon are set
 * before showing and carried across recreation in the saved bundle. When the builder is prepared,
 * any title or label still null falls back to a string resource. Each button dismisses the dialog
 * before telling the confirm listener. The confirm and dismiss listeners are not saved, so a
 * recreated fragment has none until they are set again.
 */
package sk.quavania.library.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import sk.quavania.library.StringIds;

public class ConfirmDialog extends DialogFragment {

    public static final String TAG = "confirmDialog";

    /**
     * Null until set, or until prepareDialogBuilder fills in the default.
     */
    String title;

    /**
     * Null or empty means no message text is given to the builder.
     */
    CharSequence message = null;
    String primaryButton;
    String secondButton;
    /**
     * 0 means no icon resource is passed on.
     */
    int icon = 0;

    ConfirmDialogListener confirmDialogListener;
    ConfirmDialogDismissListener dismissListener;

    @Override
    protected void adjustDialog(DialogBase dialog){
        dialog.setTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys match those written in onSaveInstanceState; on a first creation the values from
        // the setters are kept.
        if(savedInstanceState != null){
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getCharSequence("message");
            primaryButton = savedInstanceState.getString("primaryButton");
            secondButton = savedInstanceState.getString("secondButton");
            icon = savedInstanceState.getInt("icon");
        }
    }

    @Override
    public void onDismiss (DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissListener != null){
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putCharSequence("message", message);
        outState.putString("primaryButton", primaryButton);
        outState.putString("secondButton", secondButton);
        outState.putInt("icon", icon);
    }

    @Override
    protected void prepareDialogBuilder(DialogBase.Builder builder) {
        // Defaults are written back into the fields, so a later save keeps the resolved text.
        if (title == null) {
            title = getContext().getText(StringIds.confirmDialogTitle).toString();
        }

        if (primaryButton == null) {
            primaryButton = getContext().getText(StringIds.confirmDialogPrimaryButton).toString();
        }
        if (secondButton == null) {
            secondButton = getContext().getText(StringIds.confirmDialogSecondButton).toString();
        }


        builder.setTitle(title);
        builder.setIcon(icon);
        // An empty message is skipped; a given message is centred.
        if(message!=null && message.length()>0){
            builder.setMessage(message);
            builder.setCenterMessage(true);

        }
        builder.setPrimaryButton(primaryButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the listener is told; the primary button reports
                // onConfirm.
                dialog.dismiss();
                if(confirmDialogListener != null){
                    confirmDialogListener.onConfirm();
                }
            }
        });
        builder.setSecondButton(secondButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The second button reports onCancel, also after dismissing.
                dialog.dismiss();
                if(confirmDialogListener != null){
                    confirmDialogListener.onCancel();
                }
            }
        });
    }

    /**
     * @param confirmDialogDismissListener the confirmDialogDismissListener to set
     */
    public void setConfirmDialogDismissListener(ConfirmDialogDismissListener confirmDialogDismissListener) {
        this.dismissListener = confirmDialogDismissListener;
    }

    /**
     * @param confirmDialogListener the confirmDialogListener to set
     */
    public void setConfirmDialogListener(ConfirmDialogListener confirmDialogListener) {
        this.confirmDialogListener = confirmDialogListener;
    }

    /**
     * @param icon the icon to set
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(CharSequence message) {
        this.message = message;
    }

    /**
     * @param primaryButton the primaryButton to set
     */
    public void setPrimaryButton(String primaryButton) {
        this.primaryButton = primaryButton;
    }

    /**
     * @param secondButton the secondButton to set
     */
    public void setSecondButton(String secondButton) {
        this.secondButton = secondButton;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }



    public static interface ConfirmDialogListener{
        public void onConfirm();
        public void onCancel();
    }

    public static interface ConfirmDialogDismissListener{
        public void onDismiss();
    }

    /**
     * The resource is converted to a plain String, so any styling in it is lost.
     */
    public void setMessage(Context context, int stringId){
        message = context.getText(stringId).toString();
    }

    public void setPrimaryButton(Context context, int stringId){
        primaryButton = context.getText(stringId).toString();
    }

    public void setSecondButton(Context context, int stringId){
        secondButton = context.getText(stringId).toString();
    }

    public void setTitle(Context context, int stringId){
        title = context.getText(stringId).toString();
    }


    /**
     * Every instance reports the same tag.
     */
    @Override
    protected String getDialogTag() {
        return TAG;
    }
}
