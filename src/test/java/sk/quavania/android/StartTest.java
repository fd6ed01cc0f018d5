/*
 * Checks how the app starts. Launching StartActivity leads to the timeline when the app resolves a
 * locality by itself, or to SelectLocalityActivity when the country is unknown. A country chosen
 * there restarts the splash and then opens the timeline. startTimeline and showsPerformances are
 * used by other test classes to reach a filled timeline. tearDown clears the country property that
 * a test may set.
 */
package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import init.module.PushBindModule;

import sk.quavania.android.activities.SelectLocalityActivity;
import sk.quavania.android.activities.StartActivity;
import sk.quavania.android.activities.TimelineActivity;
import sk.quavania.android.app.App;
import sk.quavania.android.fragments.start.SyncStaticDataModule;
import sk.quavania.library.Locality;

/** The start: splash modules, then the timeline or the locality choice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        System.clearProperty("apistub.country");
    }

    /** Starts the app from its icon and waits until the timeline lists its performances. */
    static TimelineActivity startTimeline(Phone phone) {
        phone.launch(StartActivity.class);
        // phone.next returns the activity the splash started, which must be the timeline.
        return showsPerformances(phone, phone.next());
    }

    static TimelineActivity showsPerformances(Phone phone, Activity next) {
        assertEquals(TimelineActivity.class, next.getClass());
        // Phone.texts puts " | " between texts, so this waits until the content shows more than a
        // single text.
        phone.waitFor("the performances", () -> Phone.texts(next.findViewById(android.R.id.content)).contains(" | "));
        // The list can be attached later than the first texts, so it is awaited on its own.
        phone.waitFor("the list", () -> next.findViewById(R.id.recycler_view) != null);
        return (TimelineActivity) next;
    }

    @Test
    public void geoIpLocalityEndsOnTimelineListingTheCatalogue() {
        Phone phone = new Phone();
        TimelineActivity timeline = startTimeline(phone);

        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(Locality.sk, app.getLocality());
        // Called with null, searchPerformances returns the whole loaded catalogue here, which is
        // six performances for sk.
        assertEquals("the six performances of sk", 6, app.getEventsData().searchPerformances(null).size());
        String shown = Phone.texts(timeline.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Výstava Svetlo"));
        // The jazz evening belongs to the cz catalogue, as the last test shows, so its absence
        // proves that only sk data was loaded.
        assertFalse(shown, shown.contains("Jazzový večer"));
    }

    @Test
    public void splashLeftWhileItsModulesRunLetsThemEndQuietly() {
        Phone phone = new Phone();
        // The launcher intent of the package, the same one that tapping the app's icon sends.
        Intent icon = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class, icon).setup();
        // Waits until the push module's simple name is listed among the splash's pending modules,
        // so it is still running when the splash is destroyed.
        phone.waitFor("the push module", () -> ReflectionHelpers.<List<String>>getField(splash.get(), "pendingModules").contains(PushBindModule.class.getSimpleName()));

        // The user leaves while the push id and the static data are on their way.
        splash.pause().stop().destroy();
        // Takes the instance-id task and waits for it to complete, so the module's callback
        // arrives after the destroy.
        Task<InstanceIdResult> pushId = FirebaseInstanceId.getInstance().getInstanceId();
        phone.waitFor("the push id's answer", pushId::isComplete);
        // Stepping delivers the late callbacks to the destroyed splash.
        phone.step();
        // No SyncStaticDataModule may stay registered in the application's listener list once its
        // splash is gone.
        for (Object listener : ReflectionHelpers.<List<?>>getField(RuntimeEnvironment.getApplication(), "staticDataListeners")) {
            assertFalse(listener instanceof SyncStaticDataModule);
        }
    }

    @Test
    public void unknownLocalityAsksForItAndTheChosenCountryGoesOn() {
        // A country code the app has no locality for, so it must ask the user.
        System.setProperty("apistub.country", "AT");
        Phone phone = new Phone();
        phone.launch(StartActivity.class);
        Activity choice = phone.next();
        assertEquals(SelectLocalityActivity.class, choice.getClass());
        assertFalse(((App) RuntimeEnvironment.getApplication()).hasLocality());

        ViewGroup holder = (ViewGroup) choice.findViewById(R.id.holder);
        // One row for each Locality, in declaration order, so the Czech row sits at cz's ordinal.
        assertEquals(Locality.getAll().length, holder.getChildCount());
        View czech = holder.getChildAt(Locality.cz.ordinal());
        assertEquals(choice.getString(Locality.cz.getNameResId()), ((TextView) czech.findViewById(R.id.title)).getText().toString());
        czech.performClick();

        // Choosing a country restarts StartActivity first, and only then does the timeline open.
        assertEquals(StartActivity.class, phone.next().getClass());
        TimelineActivity timeline = showsPerformances(phone, phone.next());
        assertEquals(Locality.cz, ((App) RuntimeEnvironment.getApplication()).getLocality());
        assertTrue(Phone.texts(timeline.findViewById(android.R.id.content)).contains("Jazzový večer"));
    }
}
