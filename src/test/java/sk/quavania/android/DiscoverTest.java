/*
 * Robolectric test that goes from the timeline's side menu to Discover. It checks the rows of the
 * New and Top tabs against the sk data, then checks that tapping a row opens the event detail.
 * list() pages the ViewPager and waits until the current tab's recycler has rows. rows() walks
 * every adapter position, scrolling and stepping so each row is bound before its texts are read.
 * The flow relies on Phone's waitFor, step, next and texts.
 */
package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.quavania.android.activities.DiscoverActivity;
import sk.quavania.android.activities.EventDetailActivity;
import sk.quavania.android.activities.TimelineActivity;

/** Discover, from the side menu: its news and top tabs. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /** The list of the tab the pager shows. */
    private static RecyclerView list(Phone phone, DiscoverActivity discover, int page) {
        ((ViewPager) discover.findViewById(R.id.pager)).setCurrentItem(page);
        // A one-element array lets the lambda hand out the found list, because locals it captures
        // must be effectively final.
        RecyclerView[] list = new RecyclerView[1];
        phone.waitFor("the list of tab " + page, () -> {
            for (Fragment tab : discover.getSupportFragmentManager().getFragments()) {
                // The pager keeps neighbouring tab fragments alive, but only the current one has
                // its menu visible. Without this check, another tab's list could be read.
                if (tab.isMenuVisible() && tab.getView() != null) {
                    list[0] = tab.getView().findViewById(R.id.recycler_view);
                }
            }
            // Waits until the list has laid out at least one row, not merely until it exists.
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    /** The texts of all the list's rows, scrolled through as a user would. */
    private static String rows(Phone phone, RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position and stepping lets the RecyclerView bind that row. Without
            // this, findViewHolderForAdapterPosition would return null for rows beyond the first
            // screen.
            list.scrollToPosition(i);
            phone.step();
            out.append(Phone.texts(list.findViewHolderForAdapterPosition(i).itemView)).append('\n');
        }
        return out.toString();
    }

    @Test
    public void newsAndTopListTheLocalityAndARowOpensTheEvent() {
        Phone phone = new Phone();
        TimelineActivity timeline = StartTest.startTimeline(phone);
        ((DrawerLayout) timeline.findViewById(R.id.drawerLayout)).openDrawer(timeline.findViewById(R.id.side_menu_container), false);
        phone.waitFor("the open menu", () -> timeline.findViewById(R.id.side_menu_container).getVisibility() == View.VISIBLE);
        MainMenuTest.menuItem(timeline.findViewById(R.id.side_menu_container), "Discover").performClick();
        Activity discover = phone.next();
        assertEquals(DiscoverActivity.class, discover.getClass());
        phone.waitFor("the tabs", () -> discover.findViewById(R.id.pager) != null);
        assertEquals("New | Top", Phone.texts(discover.findViewById(R.id.indicator)));

        // News: the new performances of sk only.
        String news = rows(phone, list(phone, (DiscoverActivity) discover, 0));
        // Both an sk performance and a sports match must be listed under New.
        assertTrue(news, news.contains("Hamlet") && news.contains("HC Košice - HK Nitra"));
        assertFalse(news, news.contains("Výstava Svetlo") || news.contains("Jazzový večer"));

        // Top: the events of sk.
        RecyclerView top = list(phone, (DiscoverActivity) discover, 1);
        // All rows are read before any assertion, so a failure message shows the whole tab.
        String shown = rows(phone, top);
        assertTrue(shown, shown.contains("Rocková noc") && shown.contains("Výstava Svetlo") && shown.contains("Hamlet"));
        assertFalse(shown, shown.contains("Jazzový večer"));
        // rows() left the list scrolled to its end. Scrolling back makes child 0 the first row
        // again before it is tapped.
        top.scrollToPosition(0);
        phone.step();

        top.getChildAt(0).performClick();
        Activity detail = phone.next();
        assertEquals(EventDetailActivity.class, detail.getClass());
        // The name is read from the row still held by the Top list. The test then waits until the
        // detail screen's content contains that name.
        String name = Phone.texts(top.getChildAt(0).findViewById(R.id.name));
        phone.waitFor("the event " + name, () -> Phone.texts(detail.findViewById(android.R.id.content)).contains(name));
    }
}
