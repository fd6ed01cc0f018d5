/*
 * Robolectric tests of the event detail screen. Each reaches it by tapping a row on the timeline,
 * just as a user would. tap() searches the pager's pages for a shown row with the name and returns
 * the detail activity once it shows that name. begin() builds the expected date texts from the
 * app's own event data, so the asserted strings follow that data rather than fixed dates. The last
 * test follows the share menu item through ShareActivity to the chooser intent it starts.
 */
package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.quavania.android.activities.EventDetailActivity;
import sk.quavania.android.activities.ShareActivity;
import sk.quavania.android.activities.TimelineActivity;
import sk.quavania.android.app.App;
import sk.quavania.library.Locality;
import sk.quavania.library.utils.DateFormatUtils;

/** The event detail, opened as the timeline opens it when a performance is tapped, and its share. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {

    /** Pages the timeline to the first item that shows the name, taps it and opens the screen it starts. */
    private static Activity tap(Phone phone, TimelineActivity timeline, String name) {
        ViewPager pager = (ViewPager) timeline.findViewById(R.id.pager);
        // Starts at page 1 and steps after each page change, so that page's rows exist before they
        // are searched.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            phone.step();
            View item = find(pager, name);
            if (item != null) {
                item.performClick();
                Activity detail = phone.next();
                assertEquals(EventDetailActivity.class, detail.getClass());
                phone.waitFor("the event", () -> Phone.texts(detail.findViewById(android.R.id.content)).contains(name));
                return detail;
            }
        }
        // Reached only when no page from 1 onward shows the name.
        throw new AssertionError("no " + name + " on the timeline");
    }

    /** The shown list item that shows the name. */
    private static View find(View view, String name) {
        // Accepts only a shown, direct child of a RecyclerView, so the whole row is tapped and not
        // a text view inside it. Otherwise the search goes depth-first and returns the first
        // match.
        if (view.getParent() instanceof RecyclerView && view.isShown() && Phone.texts(view).contains(name)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String begin(int performance, String format) {
        // Finds the performance by id in the list searchPerformances(null) returns. Its begin
        // time, in seconds, is formatted with DateFormatUtils.format in GMT. get() throws if no
        // performance has that id.
        return DateFormatUtils.format((int) (((App) RuntimeEnvironment.getApplication()).getEventsData().searchPerformances(null).stream()
                .filter(p -> p.getID() == performance).findFirst().get().getBegin().getTime() / 1000), format);
    }

    @Test
    public void eventShowsItsNameAndAllItsPerformances() {
        Phone phone = new Phone();
        Activity detail = tap(phone, StartTest.startTimeline(phone), "Hamlet");
        // Waits for performance 102's date and time, then checks 101's as well, so both of
        // Hamlet's performances must be listed.
        phone.waitFor("the performances", () -> Phone.texts(detail.findViewById(android.R.id.content)).contains(begin(102, "d.M.yyyy HH:mm")));
        String shown = Phone.texts(detail.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains(begin(101, "d.M.yyyy HH:mm")));
    }

    @Test
    public void exhibitShowsOnlyTheTappedDay() {
        Phone phone = new Phone();
        Activity detail = tap(phone, StartTest.startTimeline(phone), "Výstava Svetlo");
        phone.waitFor("the day", () -> Phone.texts(detail.findViewById(android.R.id.content)).contains(begin(105, "EEEE, d.M.yyyy")));
        String shown = Phone.texts(detail.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains(begin(105, "HH:mm")));
        // Performance 105 is the tapped day. The heading of 106's day must be absent.
        assertFalse(shown, shown.contains(begin(106, "EEEE, d.M.yyyy")));
    }

    @Test
    public void shareSendsTheEventsTextToTheChooser() {
        Phone phone = new Phone();
        Activity detail = tap(phone, StartTest.startTimeline(phone), "Hamlet");
        // The share item first starts ShareActivity. The chooser is then taken as the
        // application's next started activity.
        shadowOf(detail).clickMenuItem(R.id.menu_share);
        assertEquals(ShareActivity.class, phone.next().getClass());
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the event name, a space, and Locality.sk.getBaseUrl(), the portal
        // root with the sk suffix.
        assertEquals("Hamlet " + Locality.sk.getBaseUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
