/*
 * Base for dialog fragments that build a DialogBase through subclass hooks. onCreateDialog creates
 * a DialogBase.Builder on the host activity, lets prepareDialogBuilder fill it, creates the
 * dialog, adds a Back-key handler and then lets adjustDialog change the built dialog. The dismiss
 * listener passed to show is called from onDismiss after the framework's own handling.
 */
package sk.quavania.library.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;

/**
 * Base class for dialogs built with {@link DialogBase}.
 */
public abstract class DialogFragment extends androidx.fragment.app.DialogFragment {

    private DialogBase.Builder builder;
    /**
     * Application context captured in onCreate; getContext returns null until then.
     */
    private Context context;
    private DialogBase dialog;
    /**
     * Set by the show overload that takes a listener; while null, onDismiss notifies nobody extra.
     */
    DialogInterface.OnDismissListener dismissListener;

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Both show overloads go through show(manager, tag), so a subclass override of that method,
     * such as the guard in ErrorDialog, also applies here.
     */
    public void show(FragmentManager manager) {
        show(manager, getDialogTag());
    }

    protected abstract void adjustDialog(DialogBase dialog);

    protected abstract String getDialogTag();

    @Override
    public DialogBase getDialog() {
        return dialog;
    }

    @Override
    public DialogBase onCreateDialog(Bundle savedInstanceState) {
        builder = new DialogBase.Builder(getActivity());
        // prepareDialogBuilder runs before create and adjustDialog after it, so subclasses
        // configure the builder first and the finished dialog second.
        prepareDialogBuilder(builder);
        dialog = builder.create();

        // Back is consumed by returning true and dismisses through the fragment rather than the
        // dialog alone, so the fragment is removed too; other keys fall through to default
        // handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back button triggers dismiss action
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    DialogFragment.this.dismiss();
                    return true;
                }
                return false;
            }
        });

        adjustDialog(dialog);

        return dialog;
    }

    protected abstract void prepareDialogBuilder(DialogBase.Builder builder);

    /**
     * The listener is stored right after the show call and is read only later, when onDismiss
     * runs.
     */
    public void show(FragmentManager fragmentManager, DialogInterface.OnDismissListener dismissListener) {
        show(fragmentManager, getDialogTag());
        this.dismissListener = dismissListener;
    }
}
