/*
 * Opens the organizer's event list from the timeline, as the purchase library's caller does, and
 * taps its rows: an event not yet on sale shows a toast and opens nothing, while one on sale
 * starts the purchase screen for its performance. The system property apistub.saleStartsIn is set
 * before the Phone is made and cleared in tearDown, so later tests in the same JVM do not see it.
 * row scrolls through the list until it finds the row that shows a name.
 */
package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.purchase.core.StringIds;
import sk.quavania.android.activities.TimelineActivity;
import sk.quavania.android.purchase.activities.BuyTicketsActivity;
import sk.quavania.android.purchase.activities.QuavaniaEventsActivity;

/** The organizer's events, opened as the purchase library's caller opens them. */
@RunWith(RobolectricTestRunner.class)
public class OrganizerEventsTest {

    @After
    public void tearDown() {
        System.clearProperty("apistub.saleStartsIn");
    }

    /** Scrolls the list to the row that shows the name, as a user would. */
    private static View row(Phone phone, RecyclerView list, String name) {
        // RecyclerView binds only the rows it lays out, so each position is scrolled to and the
        // phone is stepped before its view holder is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            phone.step();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (Phone.texts(row).contains(name)) {
                return row;
            }
        }
        // After every position has been checked without a match, the test fails and names what it
        // looked for.
        throw new AssertionError("no " + name);
    }

    @Test
    public void onSaleRowOpensThePurchaseOthersTellTheirState() {
        System.setProperty("apistub.saleStartsIn", "3600");
        Phone phone = new Phone();
        TimelineActivity timeline = StartTest.startTimeline(phone);
        timeline.startActivity(new Intent(timeline, QuavaniaEventsActivity.class));
        Activity events = phone.next();
        assertEquals(QuavaniaEventsActivity.class, events.getClass());
        RecyclerView list = events.findViewById(R.id.eventsListId);
        // The list must be on screen and have at least one child before any row is searched.
        phone.waitFor("the events", () -> list.isShown() && list.getChildCount() > 0);

        // The rock night is not on sale yet: a tap tells so and opens nothing.
        row(phone, list, "Rocková noc").performClick();
        // The toast text must equal the string resource stateWePrepare, read from the events
        // screen.
        assertEquals(events.getString(StringIds.stateWePrepare), ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the queue holds no intent.
        assertNull(shadowOf(events).getNextStartedActivity());

        row(phone, list, "Hamlet").performClick();
        Intent buy = shadowOf(events).getNextStartedActivity();
        assertEquals(BuyTicketsActivity.class.getName(), buy.getComponent().getClassName());
        // The key is read as spelled, perfomanceId, and 101 is the performance the on-sale row
        // stands for.
        assertEquals(101, buy.getIntExtra("perfomanceId", 0));
    }
}
