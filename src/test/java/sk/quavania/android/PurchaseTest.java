package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import apistub.ApiStub;
import app.basket.BasketManager;
import app.buytickets.dialogs.PerformanceDialog;
import app.buytickets.dialogs.TicketsCountDialog;
import sk.quavania.android.activities.TimelineActivity;
import sk.quavania.android.purchase.activities.BuyTicketsActivity;
import sk.quavania.android.purchase.activities.BuyTicketsConfirmEmailDialogActivity;
import sk.quavania.android.purchase.activities.BuyTicketsDiscountDialogActivity;
import sk.quavania.android.purchase.activities.BuyTicketsOpenBrowserForPayActivity;
import sk.quavania.android.purchase.activities.BuyTicketsSeatSelectorActivity;
import sk.quavania.android.purchase.activities.BuyTicketsWaitForSellDialogActivity;
import sk.quavania.library.Locality;

/**
 * The purchase: quick select fills the basket on the server, the order goes to the (unpaid) pay page;
 * the basket's discount, expiry and leaving with it; the map, web-only sale, queue.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** Waits until the activity starts a screen of this class and returns its intent, passing over others. */
    private static Intent started(Phone phone, Activity activity, Class<?> screen) {
        Intent[] next = new Intent[1];
        phone.waitFor(screen.getSimpleName(), () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    @After
    public void tearDown() {
        System.clearProperty("apistub.country");
        System.clearProperty("apistub.saleStartsIn");
    }

    /** Opens the buy screen of a performance from the timeline, as the app does. */
    static BuyTicketsActivity buy(Phone phone, Locality locality, int performance, int venue) {
        TimelineActivity timeline = StartTest.startTimeline(phone);
        BuyTicketsActivity.startWithIds(timeline, locality, performance, venue);
        return Robolectric.buildActivity(BuyTicketsActivity.class, started(phone, timeline, BuyTicketsActivity.class)).setup().get();
    }

    /** Opens the buy screen of performance 101 from the timeline and waits for its price categories. */
    private static BuyTicketsActivity open(Phone phone) {
        BuyTicketsActivity buy = buy(phone, Locality.sk, 101, 1);
        waitForCategories(phone, buy);
        return buy;
    }

    private static void waitForCategories(Phone phone, BuyTicketsActivity buy) {
        phone.waitFor("the categories", () -> BasketManager.isReady() && buy.findViewById(R.id.category_list) != null
                && ((ViewGroup) buy.findViewById(R.id.category_list)).getChildCount() > 0);
    }

    /** The user picks the first price category, then the quick button for two tickets. */
    private static void pickTwo(Phone phone, BuyTicketsActivity buy) {
        ((ViewGroup) buy.findViewById(R.id.category_list)).getChildAt(0).performClick();
        phone.step();
        buy.findViewById(R.id.quick_select_2).performClick();
        phone.waitFor("two tickets in the basket", () -> BasketManager.getBasket().getItems().size() == 2);
    }

    /** Not logged in: the tickets go to a typed e-mail; with the terms accepted, Reserve asks to confirm it. */
    private static Intent reserve(Phone phone, BuyTicketsActivity buy) {
        ((EditText) buy.findViewById(R.id.emailEditText)).setText("buyer@example.com");
        ViewGroup terms = (ViewGroup) buy.findViewById(R.id.termsContainer);
        for (int i = 0; i < terms.getChildCount(); i++) {
            ((CheckBox) terms.getChildAt(i).findViewById(R.id.termCheckBox)).setChecked(true);
        }
        phone.step();
        buy.findViewById(R.id.reserveButton).performClick();
        return started(phone, buy, BuyTicketsConfirmEmailDialogActivity.class);
    }

    /** Free seats of performance 101's first price category, as the stand-in counts them. */
    private static int freeSeats() {
        try {
            return new ObjectMapper().readTree(new URL(ApiStub.start() + "performance/quickpurchasedetail/101?locality=sk"))
                    .at("/ReturnedObject/Sectors/0/PriceCategories/0/SeatsFreeCount").asInt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void quickSelectFillsTheBasketAndTheOrderGoesToTheUnpaidPayPage() throws Exception {
        Phone phone = new Phone();
        BuyTicketsActivity buy = open(phone);
        ViewGroup categories = (ViewGroup) buy.findViewById(R.id.category_list);
        assertTrue(Phone.texts(categories), Phone.texts(categories).startsWith("25.0 € | Parter"));
        assertFalse("no count before a category", buy.findViewById(R.id.quick_select_1).isShown());
        pickTwo(phone, buy);

        // The service fee shows for the card and goes with the bank transfer.
        View fees = buy.findViewById(R.id.feesContainer);
        assertTrue(Phone.texts(fees), fees.isShown() && Phone.texts(fees).startsWith("Service fee: "));
        ((ViewGroup) buy.findViewById(R.id.payOptionsContainer)).getChildAt(1).performClick();
        assertFalse(fees.isShown());

        Intent confirmIntent = reserve(phone, buy);
        ActivityController<BuyTicketsConfirmEmailDialogActivity> confirm =
                Robolectric.buildActivity(BuyTicketsConfirmEmailDialogActivity.class, confirmIntent).setup();
        assertTrue(Phone.texts(confirm.get().getWindow().getDecorView()).contains("buyer@example.com"));
        confirm.get().getPrimaryButton().performClick();
        assertTrue(confirm.get().isFinishing());
        shadowOf(buy).receiveResult(confirmIntent, shadowOf(confirm.get()).getResultCode(), null);

        // The reservation is made on the server and the pay page opens; nothing has paid it.
        Intent pay = started(phone, buy, BuyTicketsOpenBrowserForPayActivity.class);
        try (InputStream in = new URL(pay.getStringExtra("urlToPay")).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains(": unpaid."));
        }
    }

    @Test
    public void theNormalModeListAppliesADiscount() {
        Phone phone = new Phone();
        BuyTicketsActivity buy = open(phone);
        pickTwo(phone, buy);
        // In the normal mode's list the user chooses a discount for the first seat.
        buy.findViewById(R.id.normalRadio).performClick();

        View list = buy.findViewById(R.id.seatsContainer);
        list.findViewById(R.id.actionButton).performClick();
        BuyTicketsDiscountDialogActivity dialog = Robolectric.buildActivity(BuyTicketsDiscountDialogActivity.class,
                started(phone, buy, BuyTicketsDiscountDialogActivity.class)).setup().get();
        ViewGroup discounts = (ViewGroup) dialog.findViewById(R.id.discountContainer);
        assertTrue(Phone.texts(discounts), Phone.texts(discounts.getChildAt(2)).startsWith("Študent"));
        discounts.getChildAt(2).performClick();
        phone.waitFor("the discount on the seat", () -> Phone.texts(list).contains("Študent | Remove discount"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void afterTheBasketExpiresANewBasketCanBeBought() {
        Phone phone = new Phone();
        BuyTicketsActivity buy = open(phone);
        pickTwo(phone, buy);

        // 18 minutes pass: the countdown ends, the user is told, and the purchase starts over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(18));
        assertTrue(Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Time is up"));
        waitForCategories(phone, buy);
        pickTwo(phone, buy);
        reserve(phone, buy); // goes on to confirm the e-mail
    }

    @Test
    public void backWithABasketEmptiesItOnTheServer() {
        Phone phone = new Phone();
        BuyTicketsActivity buy = open(phone);
        pickTwo(phone, buy);
        int held = freeSeats();

        // Back, confirmed, leaves the screen and gives the seats back on the server.
        buy.onBackPressed();
        phone.step();
        ShadowDialog.getLatestDialog().findViewById(R.id.primaryButton).performClick();
        assertTrue(buy.isFinishing());
        phone.waitFor("the two seats free again", () -> freeSeats() == held + 2);
    }

    @Test
    public void standingSectorOutlineOnTheVenuePictureOpensTheCountDialogWhoseCountGoesToTheBasket() {
        System.setProperty("apistub.country", "cz");
        Phone phone = new Phone();
        BuyTicketsActivity buy = buy(phone, Locality.cz, 202, 4);
        phone.waitFor("the seat choice", () -> buy.findViewById(R.id.normalRadio) != null);
        buy.findViewById(R.id.normalRadio).performClick();
        BuyTicketsSeatSelectorActivity selector = Robolectric.buildActivity(BuyTicketsSeatSelectorActivity.class, started(phone, buy, BuyTicketsSeatSelectorActivity.class)).setup().get();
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
                started(phone, buy(phone, Locality.sk, 102, 1), BuyTicketsWaitForSellDialogActivity.class)).setup().get();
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
                Robolectric.buildActivity(BuyTicketsWaitForSellDialogActivity.class, started(phone, buy(phone, Locality.sk, 104, 2), BuyTicketsWaitForSellDialogActivity.class)).setup();
        phone.waitFor("the place in the queue", () -> queue.get().findViewById(R.id.queue_count).getVisibility() == View.VISIBLE);

        // The user leaves the app (Home): the queue service waits on and tells when the user may go on.
        queue.userLeaving();
        NotificationManager notifications = (NotificationManager) queue.get().getSystemService(Context.NOTIFICATION_SERVICE);
        phone.waitFor("the continue notification", () -> shadowOf(notifications).getNotification(542) != null);
    }

    @Test
    public void notYetOnSaleCountsDownThenQueuesThenLetsTheUserOn() throws Exception {
        // A user of their own, as the stand-in's queue lets each user (or else each address) pass once.
        String email = "queue" + System.nanoTime() + "@example.com";
        MyTicketsTest.call("user/Register", null, "{\"Email\":\"" + email + "\",\"Password\":\"secret123\"}");
        Phone phone = new Phone();
        Activity login = LoginTest.submit(phone, email, "secret123");
        phone.waitFor("the login", login::isFinishing);
        Activity timeline = phone.next();
        // The stand-in counts sale starts from its own start: performance 104's sale starts some 4 s from now.
        System.setProperty("apistub.saleStartsIn", "86400");
        long left = MyTicketsTest.call("performance/quickpurchasedetail/104?locality=sk", null, "").get("StartSaleCountdown").asLong();
        System.setProperty("apistub.saleStartsIn", String.valueOf(86400 - left + 4));
        BuyTicketsActivity.startWithIds(timeline, Locality.sk, 104, 2);
        BuyTicketsActivity buy = Robolectric.buildActivity(BuyTicketsActivity.class, started(phone, timeline, BuyTicketsActivity.class)).setup().get();
        ActivityController<BuyTicketsWaitForSellDialogActivity> wait =
                Robolectric.buildActivity(BuyTicketsWaitForSellDialogActivity.class, started(phone, buy, BuyTicketsWaitForSellDialogActivity.class)).setup();
        String countdown = Phone.texts(wait.get().getWindow().getDecorView());
        assertTrue(countdown, countdown.contains("Sale starts in | 00:00:0"));

        // At the end of the countdown a new buy screen opens; it counts down again while the
        // stand-in has not yet opened the sale (the countdown ends within its last second).
        do {
            phone.waitFor("the end of the countdown", wait.get()::isFinishing);
            shadowOf(buy).receiveResult(wait.getIntent(), shadowOf(wait.get()).getResultCode(), null);
            buy = Robolectric.buildActivity(BuyTicketsActivity.class, started(phone, buy, BuyTicketsActivity.class)).setup().get();
            wait = Robolectric.buildActivity(BuyTicketsWaitForSellDialogActivity.class, started(phone, buy, BuyTicketsWaitForSellDialogActivity.class)).setup();
        } while (wait.get().findViewById(R.id.queue_count) == null);

        // The queue before the sale shows the user's place; asked again when the user comes back
        // to the screen (its own poll comes every 20 s), it lets the user on to the tickets.
        View place = wait.get().findViewById(R.id.queue_count);
        phone.waitFor("the place in the queue", () -> place.getVisibility() == View.VISIBLE);
        assertTrue(Phone.texts(wait.get().getWindow().getDecorView()).startsWith("20 | Leave the queue"));
        wait.pause().resume();
        phone.waitFor("the turn", wait.get()::isFinishing);
        shadowOf(buy).receiveResult(wait.getIntent(), shadowOf(wait.get()).getResultCode(), null);
        BuyTicketsActivity on = Robolectric.buildActivity(BuyTicketsActivity.class, started(phone, buy, BuyTicketsActivity.class)).setup().get();
        phone.waitFor("the tickets to choose", () -> BasketManager.isReady() && on.findViewById(R.id.quick_select_1) != null && on.findViewById(R.id.quick_select_1).isShown());
    }
}
