package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.basket.BasketManager;
import app.buytickets.dialogs.PerformanceDialog;
import app.buytickets.dialogs.TicketsCountDialog;
import sk.quavania.android.activities.TimelineActivity;
import sk.quavania.android.purchase.activities.BuyTicketsActivity;
import sk.quavania.android.purchase.activities.BuyTicketsConfirmEmailDialogActivity;
import sk.quavania.android.purchase.activities.BuyTicketsOpenBrowserForPayActivity;
import sk.quavania.android.purchase.activities.BuyTicketsSeatSelectorActivity;
import sk.quavania.android.purchase.activities.BuyTicketsWaitForSellDialogActivity;
import sk.quavania.library.Locality;

/** The purchase: quick select fills the basket on the server, the order goes to the (unpaid) pay page; the map, web-only sale, queue. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @After
    public void tearDown() {
        System.clearProperty("apistub.country");
        System.clearProperty("apistub.saleStartsIn");
    }

    /** Opens the buy screen of a performance from the timeline, as the app does. */
    private static BuyTicketsActivity buy(Phone phone, Locality locality, int performance, int venue) {
        TimelineActivity timeline = StartTest.startTimeline(phone);
        BuyTicketsActivity.startWithIds(timeline, locality, performance, venue);
        return Robolectric.buildActivity(BuyTicketsActivity.class, started(phone, timeline)).setup().get();
    }

    /** Waits until the activity starts the next screen and returns its intent. */
    private static Intent started(Phone phone, Activity activity) {
        Intent[] next = new Intent[1];
        phone.waitFor("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void quickSelectFillsTheBasketAndTheOrderGoesToTheUnpaidPayPage() throws Exception {
        Phone phone = new Phone();
        BuyTicketsActivity buy = buy(phone, Locality.sk, 101, 1);

        // The user picks the first price category, then the quick button for two tickets.
        phone.waitFor("the categories", () -> buy.findViewById(R.id.category_list) != null
                && ((ViewGroup) buy.findViewById(R.id.category_list)).getChildCount() > 0);
        ViewGroup categories = (ViewGroup) buy.findViewById(R.id.category_list);
        assertTrue(Phone.texts(categories), Phone.texts(categories).startsWith("25.0 € | Parter"));
        categories.getChildAt(0).performClick();
        phone.step();
        buy.findViewById(R.id.quick_select_2).performClick();
        phone.waitFor("two tickets in the basket", () -> BasketManager.getBasket().getItems().size() == 2);

        // Not logged in: the tickets go to a typed e-mail, which a dialog confirms.
        ((EditText) buy.findViewById(R.id.emailEditText)).setText("buyer@example.com");
        ViewGroup terms = (ViewGroup) buy.findViewById(R.id.termsContainer);
        for (int i = 0; i < terms.getChildCount(); i++) {
            ((CheckBox) terms.getChildAt(i).findViewById(R.id.termCheckBox)).setChecked(true);
        }
        phone.step();
        buy.findViewById(R.id.reserveButton).performClick();
        Intent confirmIntent = started(phone, buy);
        assertEquals(BuyTicketsConfirmEmailDialogActivity.class.getName(), confirmIntent.getComponent().getClassName());
        ActivityController<BuyTicketsConfirmEmailDialogActivity> confirm =
                Robolectric.buildActivity(BuyTicketsConfirmEmailDialogActivity.class, confirmIntent).setup();
        assertTrue(Phone.texts(confirm.get().getWindow().getDecorView()).contains("buyer@example.com"));
        confirm.get().getPrimaryButton().performClick();
        assertTrue(confirm.get().isFinishing());
        shadowOf(buy).receiveResult(confirmIntent, shadowOf(confirm.get()).getResultCode(), null);

        // The reservation is made on the server and the pay page opens; nothing has paid it.
        Intent pay = started(phone, buy);
        assertEquals(BuyTicketsOpenBrowserForPayActivity.class.getName(), pay.getComponent().getClassName());
        try (InputStream in = new URL(pay.getStringExtra("urlToPay")).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains(": unpaid."));
        }
    }

    @Test
    public void standingSectorOutlineOnTheVenuePictureOpensTheCountDialogWhoseCountGoesToTheBasket() {
        System.setProperty("apistub.country", "cz");
        Phone phone = new Phone();
        BuyTicketsActivity buy = buy(phone, Locality.cz, 202, 4);
        phone.waitFor("the seat choice", () -> buy.findViewById(R.id.normalRadio) != null);
        buy.findViewById(R.id.normalRadio).performClick();
        BuyTicketsSeatSelectorActivity selector = Robolectric.buildActivity(BuyTicketsSeatSelectorActivity.class, started(phone, buy)).setup().get();
        phone.waitFor("the venue picture", () -> selector.findViewById(R.id.seat_selector) != null);

        // The middle of the hall's picture lies in the outline of the standing gallery.
        View map = selector.findViewById(R.id.seat_selector);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        phone.step();
        TicketsCountDialog count = (TicketsCountDialog) selector.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TicketsCountDialog).findFirst().get();
        count.getDialog().findViewById(R.id.countButton3).performClick();
        phone.waitFor("three places in the basket", () -> BasketManager.getBasket().getItems().size() == 3);
    }

    @Test
    public void webOnlyPerformanceShowsTheDialogThatOpensItOnTheWeb() {
        Phone phone = new Phone();
        BuyTicketsWaitForSellDialogActivity dialog = Robolectric.buildActivity(BuyTicketsWaitForSellDialogActivity.class,
                started(phone, buy(phone, Locality.sk, 102, 1))).setup().get();
        phone.step();
        PerformanceDialog web = (PerformanceDialog) dialog.getSupportFragmentManager().getFragments().get(0);
        web.getDialog().findViewById(R.id.openUrlButton).performClick();
        Intent browser = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("/Performance/102"));
    }

    @Test
    public void queuePassedOutsideTheAppPostsTheContinueNotification() {
        System.setProperty("apistub.saleStartsIn", "0");
        Phone phone = new Phone();
        ActivityController<BuyTicketsWaitForSellDialogActivity> queue =
                Robolectric.buildActivity(BuyTicketsWaitForSellDialogActivity.class, started(phone, buy(phone, Locality.sk, 104, 2))).setup();
        phone.waitFor("the place in the queue", () -> queue.get().findViewById(R.id.queue_count).getVisibility() == View.VISIBLE);

        // The user leaves the app (Home): the queue service waits on and tells when the user may go on.
        queue.userLeaving();
        NotificationManager notifications = (NotificationManager) queue.get().getSystemService(Context.NOTIFICATION_SERVICE);
        phone.waitFor("the continue notification", () -> shadowOf(notifications).getNotification(542) != null);
    }
}
