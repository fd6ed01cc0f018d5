/*
 * Checks the library's ErrorDialog as shown by an activity. DevConsoleActivity hosts it.
 * showErrorDialog adds the fragment under ErrorDialog.TAG with the given title and message and an
 * OK primary button. With the finish flag set, clicking that button dismisses the dialog and
 * finishes the hosting screen.
 */
package sk.quavania.library.ui.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.quavania.android.R;
import sk.quavania.library.TestLibrary;
import sk.quavania.library.dev.DevConsoleActivity;

/** The shared error dialog of the library's activities. */
@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest {
    @Test
    public void showsItsTextsAndItsDismissFinishesTheScreen() {
        // The library instance is installed before the activity is built and removed in tearDown.
        TestLibrary.install(RuntimeEnvironment.getApplication(), null);
        DevConsoleActivity activity = Robolectric.buildActivity(DevConsoleActivity.class).setup().get();

        // The third argument asks that the screen finish once the dialog is dismissed.
        activity.showErrorDialog("Chyba spojenia", "Server neodpovedá", true);
        // Idling lets the fragment transaction commit, so the lookup by tag finds it.
        shadowOf(Looper.getMainLooper()).idle();

        ErrorDialog fragment = (ErrorDialog) activity.getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG);
        DialogBase dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Chyba spojenia", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        assertEquals("Server neodpovedá", ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
        assertEquals("OK", dialog.getPrimaryButton().getText().toString());
        // The screen must not be finishing before the button is clicked.
        assertFalse(activity.isFinishing());

        dialog.getPrimaryButton().performClick();
        // Idling runs the dismissal callbacks before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue("dismiss reaches the screen, which was asked to finish", activity.isFinishing());
    }

    @After
    public void tearDown() {
        TestLibrary.uninstall();
    }
}
