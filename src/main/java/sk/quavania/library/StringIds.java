/*
 * Exposes four of the library's string resource ids as constants: the confirm dialog's title and
 * its two buttons, and the error dialog's button.
 */
package sk.quavania.library;

import sk.quavania.android.R;

/** Strings of the library. */
public final class StringIds {
    public static final int confirmDialogPrimaryButton = R.string.lib_confirm_dialog_primary_button;
    public static final int confirmDialogSecondButton = R.string.lib_confirm_dialog_second_button;
    public static final int confirmDialogTitle = R.string.lib_confirm_dialog_title;
    public static final int errorDialogButton = R.string.lib_error_dialog_button;
}
