/*
 * Exercises the search screen end to end under Robolectric. Each test reaches a filled timeline
 * through StartTest.startTimeline, opens search with open, types a query and runs the main looper
 * until the results list or the waiting view settles. Phone supplies each newly started activity,
 * steps the looper and polls conditions through waitFor. A country system property set by a test
 * is cleared in tearDown so that later tests do not inherit it.
 */
package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import sk.quavania.android.activities.EventDetailActivity;
import sk.quavania.android.activities.SearchActivity;
import sk.quavania.android.activities.TimelineActivity;

/** Search: typed text searches the stand-in, a result opens its event, recent searches stay; results come in pages of 15. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @After
    public void tearDown() {
        // System properties are shared by the whole JVM, so the cz catalogue chosen by the paging
        // test would otherwise carry into the tests that run after it.
        System.clearProperty("apistub.country");
    }

    /**
     * Starts search from the timeline and asserts that the activity Phone hands back next is the
     * search screen, so a wrong launch fails here rather than in a later cast or lookup.
     */
    private static Activity open(Phone phone, TimelineActivity timeline) {
        SearchActivity.start(timeline);
        Activity search = phone.next();
        assertEquals(SearchActivity.class, search.getClass());
        return search;
    }

    /** Types the text, presses the keyboard's search key and lets the typing pause pass. */
    private static void search(Activity search, String text) {
        EditText input = (EditText) search.findViewById(R.id.input);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Robolectric's main looper is paused, so advancing its clock by one second runs every
        // task the text change or the search action scheduled within that time before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Runs one session: a two-letter query, a three-letter query with results, a tap into the
     * event, then a reopened search that shows the query under recents.
     */
    @Test
    public void threeLettersListResultsARowOpensItsEventAndRecentsShowAgain() {
        Phone phone = new Phone();
        TimelineActivity timeline = StartTest.startTimeline(phone);
        Activity search = open(phone, timeline);
        View screen = search.findViewById(android.R.id.content);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.recycler_view);

        // Two letters send nothing: the screen still waits, with no recent search.
        search(search, "Ha");
        // Stepping lets whatever "Ha" queued run, so the assertion sees the screen after any
        // reaction to it.
        phone.step();
        // Phone.texts flattens all text under the view, so equality with search_waiting alone also
        // proves that no recents heading or entry was added.
        assertEquals(search.getString(R.string.search_waiting), Phone.texts(screen.findViewById(R.id.empty_view_waiting)));

        search(search, "Ham");
        // The answer arrives asynchronously, so waitFor polls until the list is both visible and
        // holds the match.
        phone.waitFor("the results", () -> results.isShown() && Phone.texts(results).contains("Hamlet"));
        String shown = Phone.texts(screen);
        // The recents heading has gone and the exhibition is absent: the results replaced the
        // waiting view and only the match for "Ham" is listed.
        assertFalse(shown, shown.contains(search.getString(R.string.search_recents)) || shown.contains("Výstava"));
        // getChildAt(0) is the first laid-out row of the list.
        results.getChildAt(0).performClick();
        Activity detail = phone.next();
        assertEquals(EventDetailActivity.class, detail.getClass());
        phone.waitFor("the event", () -> Phone.texts(detail.findViewById(android.R.id.content)).contains("Hamlet"));

        // The reopened screen is a new instance, so the recent search it shows has to come from
        // stored state and not from this activity's views.
        search.finish();
        Activity again = open(phone, timeline);
        // Phone.texts puts " | " between texts, so the recents heading followed directly by "Ham"
        // at the very end means "Ham" is the only and latest entry.
        phone.waitFor("the recent search", () -> Phone.texts(again.findViewById(R.id.empty_view_waiting)).endsWith(search.getString(R.string.search_recents) + " | Ham"));
    }

    /**
     * Checks a race in which the query drops to two letters while the answer for three letters is
     * still pending.
     */
    @Test
    public void textCutBelowThreeLettersKeepsTheClearIconAndDropsTheAnswerOnItsWay() {
        Phone phone = new Phone();
        Activity search = open(phone, StartTest.startTimeline(phone));
        EditText input = (EditText) search.findViewById(R.id.input);
        input.setText("Ham");
        // Unlike search(), the looper is not idled here, so the request for "Ham" is still in
        // flight when the text is cut.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // A letter deleted while the search for "Ham" is on its way: "Ha" is still there to clear,
        // and the late answer for "Ham" lists nothing.
        input.getText().delete(2, 3);
        // Two letters are below the search minimum but still text to clear, so the clear icon
        // stays visible.
        assertEquals(View.VISIBLE, search.findViewById(R.id.icon_clear).getVisibility());
        // A wall-clock deadline three seconds ahead; waitFor keeps stepping the phone until it
        // passes, which leaves the pending answer time to arrive.
        long answered = System.currentTimeMillis() + 3000;
        phone.waitFor("the answer", () -> System.currentTimeMillis() > answered);
        // The late answer for "Ham" is dropped: nothing is listed and the waiting view stays on
        // screen.
        assertFalse(Phone.texts(search.findViewById(R.id.recycler_view)).contains("Hamlet"));
        assertTrue(search.findViewById(R.id.empty_view_waiting).isShown());
    }

    @Test
    public void searchSpanningTwoPagesLoadsTheSecondOnScrolling() {
        // Switches to the cz catalogue, in which "koncert" matches more than one page.
        System.setProperty("apistub.country", "cz");
        Phone phone = new Phone();
        Activity search = open(phone, StartTest.startTimeline(phone));
        EditText input = (EditText) search.findViewById(R.id.input);
        input.setText("koncert");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view);
        // Exactly 15 items, one page, shows that only the first page was loaded before any
        // scrolling.
        phone.waitFor("the first page", () -> list.getAdapter().getItemCount() == 15);

        // Scrolled to its end, the list asks for page 2, whose one concert comes last.
        phone.waitFor("the second page", () -> {
            // The scroll runs again on every poll because the adapter grows once page 2 arrives,
            // and the new last row must come on screen before its text can be read.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Phone.texts(list).contains("Koncert: Debussy");
        });
    }
}
