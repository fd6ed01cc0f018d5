/*
 * Drives the side menu of the timeline screen under Robolectric: it opens the drawer, checks the
 * entries, taps Search and checks the started intent, then taps a locality flag and follows the
 * app as it starts again in the other locality. menuItem finds an entry by its visible title in a
 * depth-first walk of the view tree, and Phone does the stepping and waiting and opens the screens
 * the app starts.
 */
package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.quavania.android.activities.SearchActivity;
import sk.quavania.android.activities.StartActivity;
import sk.quavania.android.activities.TimelineActivity;
import sk.quavania.android.app.App;
import sk.quavania.library.Locality;

/** The side menu, built by the App for each menu screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /** The menu entry whose title reads so. */
    static View menuItem(View view, String title) {
        // The match is the TextView with the id title and exactly this text, and the parent is
        // returned: the row that holds the title, which is what the test taps.
        if (view instanceof TextView && view.getId() == R.id.title && ((TextView) view).getText().toString().equals(title)) {
            return (View) view.getParent();
        }
        // Children are searched in index order and the first match returns, so with duplicate
        // titles the earliest one in layout order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = menuItem(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void menuOpensItsScreensAndSwitchesTheLocality() {
        Phone phone = new Phone();
        TimelineActivity timeline = StartTest.startTimeline(phone);
        // A swipe from the edge opens the menu; the drawer's slide is not animated here.
        ((DrawerLayout) timeline.findViewById(R.id.drawerLayout)).openDrawer(timeline.findViewById(R.id.side_menu_container), false);
        // waitFor keeps stepping the phone until the container is visible, and fails after 20
        // seconds.
        phone.waitFor("the open menu", () -> timeline.findViewById(R.id.side_menu_container).getVisibility() == View.VISIBLE);
        String menu = Phone.texts(timeline.findViewById(R.id.side_menu_container));
        // The whole menu text is the failure message, so a failed check shows every entry the menu
        // had.
        assertTrue(menu, menu.contains("Timeline") && menu.contains("Log in"));

        menuItem(timeline.findViewById(R.id.side_menu_container), "Search").performClick();
        // Only the intent is read from the shadow, which takes it off the queue; the search screen
        // itself is never built.
        Intent search = shadowOf(timeline).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

        ViewGroup flags = (ViewGroup) timeline.findViewById(R.id.localities_holder);
        // The holder's children are indexed by Locality ordinal, so they must be laid out in the
        // enum's order.
        flags.getChildAt(Locality.cz.ordinal()).performClick();
        assertEquals(Locality.cz, ((App) RuntimeEnvironment.getApplication()).getLocality());
        assertTrue(timeline.isFinishing());
        // Switching the locality finishes the timeline and starts the start screen, which
        // phone.next waits for and builds.
        assertEquals(StartActivity.class, phone.next().getClass());
        // The screen the start screen opens next must show a performance of the new locality.
        TimelineActivity czech = StartTest.showsPerformances(phone, phone.next());
        assertTrue(Phone.texts(czech.findViewById(android.R.id.content)).contains("Jazzový večer"));
    }
}
