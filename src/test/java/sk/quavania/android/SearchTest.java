package sk.quavania.android;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.quavania.android.activities.SearchActivity;

/** The search: results come in pages of 15, the next one as the list is scrolled. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @After
    public void tearDown() {
        System.clearProperty("apistub.country");
    }

    @Test
    public void searchSpanningTwoPagesLoadsTheSecondOnScrolling() {
        System.setProperty("apistub.country", "cz");
        Phone phone = new Phone();
        SearchActivity.start(StartTest.startTimeline(phone));
        SearchActivity search = (SearchActivity) phone.next();
        EditText input = search.findViewById(R.id.input);
        input.setText("koncert");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.recycler_view);
        phone.waitFor("the first page", () -> list.getAdapter().getItemCount() == 15);

        // Scrolled to its end, the list asks for page 2, whose one concert comes last.
        phone.waitFor("the second page", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Phone.texts(list).contains("Koncert: Debussy");
        });
    }
}
