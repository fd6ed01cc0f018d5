/*
 * Drives the app's push handling under Robolectric. push builds the messaging service, hands it a
 * data message whose notification and data fields are JSON strings, and reads back the
 * notification posted with the type's ordinal as id. tap fires the notification's content intent
 * and expects OpenAppActivity to open. started empties the application's queue of started
 * activities. opens then compares what was started, as class names or as action and address, with
 * the expected screens, and checks one extra of the first. The settings test turns a type off
 * through its checkbox and expects push to post nothing for that type while another type still
 * posts.
 */
package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import sk.quavania.android.activities.NotificationSettingsActivity;
import sk.quavania.android.activities.OpenAppActivity;
import sk.quavania.android.activities.TimelineActivity;
import sk.quavania.android.app.AppPushMessagingService;
import sk.quavania.android.base.entities.notification.NotificationType;

/** Push: a data message posts its notification, whose tap opens the type's screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Shared by push and started: its notification manager and its queue of started activities are
     * what the helpers read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Hands the app a data message as Firebase does; the notification it posts for the type, or null. */
    private Notification push(NotificationType type, int refId) {
        // A new service is built and created on every call, and onMessageReceived is called
        // directly, so no Firebase delivery takes place.
        AppPushMessagingService service = Robolectric.buildService(AppPushMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("notification", "{\"title\":\"Title " + type + "\",\"message\":\"Message\"}")
                .addData("data", "{\"type\":\"" + type + "\",\"locality\":\"sk\",\"refId\":" + refId + ",\"url\":\"https://localhost/news\"}").build());
        // The id is the type's ordinal, so a type that the service did not post, such as one
        // turned off in the settings, gives null here.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(type.ordinal());
    }

    /** Taps the notification as the status bar does and opens the activity it starts. */
    private static Activity tap(Phone phone, Notification notification) throws Exception {
        // getResourceTypeName returns "drawable" only for a drawable resource id, so an icon of
        // any other kind fails this check.
        assertEquals("the status bar can draw the icon", "drawable",
                RuntimeEnvironment.getApplication().getResources().getResourceTypeName(notification.getSmallIcon().getResId()));
        // Sending the PendingIntent starts its activity, which phone.next then returns.
        notification.contentIntent.send();
        Activity open = phone.next();
        assertEquals(OpenAppActivity.class, open.getClass());
        return open;
    }

    /** The activities started since the last call, in the order they were started. */
    private List<Intent> started() {
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity hands back the most recent start first, so each intent is
        // inserted at index 0 to restore the start order. The loop runs until the queue is empty,
        // which also clears it for the next call.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, i);
        }
        return started;
    }

    /** Each screen as its class, or as action and address. */
    private static List<String> screens(List<Intent> intents) {
        return intents.stream().map(i -> i.getComponent() == null ? i.getAction() + " " + i.getDataString()
                : i.getComponent().getClassName().substring(i.getComponent().getClassName().lastIndexOf('.') + 1)).collect(Collectors.toList());
    }

    /** Pushes a message of the type, taps it; the screens it opens and the value the first one is opened for. */
    private void opens(Phone phone, NotificationType type, int refId, String key, Object value, String... screens) throws Exception {
        Notification notification = push(type, refId);
        // The title comes from the "title" field of the notification JSON that push builds.
        assertEquals("Title " + type, shadowOf(notification).getContentTitle().toString());
        tap(phone, notification);
        List<Intent> started = started();
        // The lists must match exactly, so an extra or a missing start, or a different order,
        // fails.
        assertEquals(List.of(screens), screens(started));
        if (key != null) {
            // get returns the boxed extra, so an int extra must be expected as an Integer, e.g.
            // 501 for eventId.
            assertEquals(value, started.get(0).getExtras().get(key));
        }
    }

    /**
     * The types are pushed and tapped in turn while the timeline is in the foreground. Then the
     * timeline is paused, so the Cms tap has to go through the splash first.
     */
    @Test
    public void eachTypePostsANotificationWhoseTapOpensItsScreen() throws Exception {
        Phone phone = new Phone();
        TimelineActivity timeline = StartTest.startTimeline(phone);
        // Several types start this dialog after their own screen. For Text it is the only screen,
        // with the bold title and the message as its htmlContent.
        String message = "QuavaniaHtmlContentDialogActivity";
        opens(phone, NotificationType.Text, 0, "htmlContent", "<p><strong>Title Text</strong></p>Message", message);
        opens(phone, NotificationType.Hyperlink, 0, null, null, Intent.ACTION_VIEW + " https://localhost/news");
        opens(phone, NotificationType.EventDetail, 501, "eventId", 501, "EventDetailActivity", message);
        opens(phone, NotificationType.MyTickets, 0, null, null, "QuavaniaMyTicketsActivity", message);
        // TopEvents and NewEvents open the same screen, told apart by the page extra: 1 and 0.
        opens(phone, NotificationType.TopEvents, 0, "page", 1, "DiscoverActivity", message);
        opens(phone, NotificationType.NewEvents, 0, "page", 0, "DiscoverActivity", message);
        opens(phone, NotificationType.Cms, 2, "webId", 2, "ArticleWebPageDialogActivity");

        // In the background, the tap goes through the splash once, then on to the screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(timeline);
        Activity open = tap(phone, push(NotificationType.Cms, 2));
        List<Intent> splash = started();
        // At first only the splash starts, and OpenAppActivity waits for its result.
        assertEquals(List.of("StartActivity"), screens(splash));
        // Handing RESULT_OK back to OpenAppActivity lets it go on, to the timeline and then the
        // article screen.
        shadowOf(open).receiveResult(splash.get(0), Activity.RESULT_OK, null);
        assertEquals(List.of("TimelineActivity", "ArticleWebPageDialogActivity"), screens(started()));
    }

    @Test
    public void typeTurnedOffInTheSettingsIsNotPosted() {
        Phone phone = new Phone();
        StartTest.startTimeline(phone);
        Activity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        // Clicking turns the Text type off. Finishing this screen and building a new one checks
        // that the choice outlives the first instance.
        checkBox(settings, R.string.notification_type_text).performClick();
        settings.finish();

        Activity reopened = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        assertFalse(checkBox(reopened, R.string.notification_type_text).isChecked());
        assertNull(push(NotificationType.Text, 0));
        assertNotNull(push(NotificationType.Hyperlink, 0));
    }

    /**
     * Finds the checkbox whose text equals the string resource. Each child of the container is
     * cast to CheckBox, and a title with no match fails the test with an AssertionError naming it.
     */
    private static CheckBox checkBox(Activity settings, int title) {
        ViewGroup types = (ViewGroup) settings.findViewById(R.id.notification_types_container);
        for (int i = 0; i < types.getChildCount(); i++) {
            if (((CheckBox) types.getChildAt(i)).getText().toString().equals(settings.getString(title))) {
                return (CheckBox) types.getChildAt(i);
            }
        }
        throw new AssertionError("no " + settings.getString(title));
    }
}
