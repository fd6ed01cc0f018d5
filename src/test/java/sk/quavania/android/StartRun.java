package sk.quavania.android;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.quavania.android.activities.StartActivity;
import sk.quavania.android.activities.TimelineActivity;

/**
 * The README's start: brings up the API stand-in, launches the app as the phone does and prints
 * what each screen shows. Run by `mvn -B test -Dtest=StartRun`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void start() {
        Phone phone = new Phone();
        StartActivity splash = phone.launch(StartActivity.class);
        print("splash", splash);
        Activity next = phone.next();
        if (next instanceof TimelineActivity) {
            phone.waitFor("the timeline's performances", () -> {
                RecyclerView list = (RecyclerView) next.findViewById(R.id.recycler_view);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            });
        }
        print(next.getClass().getSimpleName(), next);
    }

    private static void print(String screen, Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        System.out.println("[" + screen + "] " + Phone.texts(content));
    }
}
