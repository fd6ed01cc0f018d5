/*
 * Tests the ticket screens against the API that ApiStub serves. The setup a buyer did earlier goes
 * straight to the API over HTTP: call posts JSON and unwraps ReturnedObject, account registers and
 * logs in, and buyAndPay fills the basket, buys and pays. The tests then drive the screens with
 * Phone and wait on views or on the packages that PurchaseLibrary holds after a sync. Login
 * results are handed back by hand with returnResult, in the order the screens were started.
 */
package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import apistub.ApiStub;
import app.purchase.core.PurchaseLibrary;
import sk.quavania.android.activities.MyHistoryTicketsActivity;
import sk.quavania.android.activities.MyTicketsActivity;
import sk.quavania.android.base.activities.LoginDialogActivity;
import sk.quavania.android.purchase.activities.QuavaniaAddTicketsResaleActivity;
import sk.quavania.android.purchase.activities.QuavaniaMyTicketsActivity;
import sk.quavania.android.purchase.activities.QuavaniaTicketDetailActivity;
import sk.quavania.android.purchase.activities.QuavaniaTicketsResalesActivity;

/** My tickets: a paid reservation is synced and listed, and its detail opens; the history; resale. */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest {

    /** One call to the API, for the purchase that the buyer made before (the purchase screens are not this test's job). */
    static JsonNode call(String path, String token, String body) throws IOException {
        // The request goes to the base address that ApiStub.start returns, with path appended, for
        // example "user/Login".
        HttpURLConnection http = (HttpURLConnection) new URL(ApiStub.start() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        // Register and Login run before any token exists, so they pass null and send no token
        // header.
        if (token != null) {
            http.setRequestProperty("AuthorizationToken", token);
        }
        // The stream is closed before the answer is read; an empty body, as SelectSeats sends,
        // still makes a POST with no bytes.
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // For an HTTP error status, getInputStream throws an IOException, which the test then
        // fails with.
        JsonNode answer = new ObjectMapper().readTree(http.getInputStream());
        // An answer without Succeeded reads as false through path, and the message carries the
        // path and the whole answer.
        assertTrue(path + " " + answer, answer.path("Succeeded").asBoolean());
        // path gives a missing node instead of null when ReturnedObject is absent.
        return answer.path("ReturnedObject");
    }

    /** Registers a buyer with the password secret123 and logs it in on the API (setup); returns its token. */
    static String account(String email) throws IOException {
        call("user/Register", null, "{\"Email\":\"" + email + "\",\"Password\":\"secret123\"}");
        // The token is the Token field of the login answer's ReturnedObject, for the account just
        // registered.
        return call("user/Login", null, "{\"Type\":\"LoginQuavaniaDTO\",\"Email\":\"" + email + "\",\"Password\":\"secret123\"}").get("Token").asText();
    }

    /** Buys and pays by card the places of one price category, "performance/sector/category/count". */
    static void buyAndPay(String token, String places) throws IOException {
        // places fills the path segments; for "102/11/1101/2" that is two places in category 1101
        // of sector 11 of performance 102. emptyBasket=true drops any earlier basket first.
        call("basket/SelectSeats/" + places + "?locality=sk&emptyBasket=true", token, "");
        // The body chooses the card payment option and the pickup type by ID and accepts the
        // terms, and the answer's ID is the reservation.
        JsonNode reservation = call("basket/BasketBuy?locality=sk", token,
                "{\"ID_CardpayOption\":1,\"PickupType\":{\"ID\":1},\"SpecialTermsAcceptElements\":{\"GTC\":true}}");
        // The reservation is paid before the app syncs, so the app lists it as a paid ticket.
        assertTrue(ApiStub.pay(reservation.get("ID").asInt()));
    }

    /** Hands the activity the result of the one it started for a result. */
    private static void returnResult(Activity activity, int result) {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, null);
    }

    @Test
    public void paidReservationIsSyncedAndShownWithItsDetail() throws Exception {
        Phone phone = new Phone();
        StartTest.startTimeline(phone);

        // nanoTime in the address means each run registers an account that has not been used
        // before.
        String email = "buyer" + System.nanoTime() + "@example.com";
        buyAndPay(account(email), "102/11/1101/2");

        // Signed out, the screen offers the login; the user logs in with e-mail and password.
        QuavaniaMyTicketsActivity myTickets = Robolectric.buildActivity(QuavaniaMyTicketsActivity.class).setup().get();
        // Without a login, the screen shows the login prompt instead of tickets.
        assertEquals(View.VISIBLE, myTickets.findViewById(R.id.login_prompt).getVisibility());
        myTickets.findViewById(R.id.login_button).performClick();
        // The tap starts two screens, a waiting one and then the login dialog; next opens them in
        // that start order.
        Activity waiting = phone.next();
        Activity login = phone.next();
        assertEquals(LoginDialogActivity.class, login.getClass());
        // The e-mail form lives in the login fragment's view, not in the activity's own layout.
        View form = ((LoginDialogActivity) login).getSupportFragmentManager().findFragmentById(R.id.login_fragment).getView();
        ((EditText) form.findViewById(R.id.email_field)).setText(email);
        ((EditText) form.findViewById(R.id.password_field)).setText("secret123");
        form.findViewById(R.id.login_button).performClick();
        // The dialog finishes itself once the API accepts the login.
        phone.waitFor("the login", login::isFinishing);
        // Robolectric does not deliver results by itself, so the waiting screen gets RESULT_OK
        // first and finishes, and then the tickets screen gets its result.
        returnResult(waiting, Activity.RESULT_OK);
        assertTrue(waiting.isFinishing());
        returnResult(myTickets, Activity.RESULT_OK);
        assertTrue(Phone.texts(myTickets.findViewById(android.R.id.content)).contains(email));

        View list = myTickets.findViewById(R.id.ticket_list);
        // The sync is asynchronous, so the test waits until the list is visible and shows the
        // performance that was bought.
        phone.waitFor("the synced tickets", () -> list.getVisibility() == View.VISIBLE && Phone.texts(list).contains("Hamlet"));
        // The account is new, so the one package is the reservation bought above.
        assertEquals(1, PurchaseLibrary.getInstance().getTicketPackages().size());

        ((androidx.recyclerview.widget.RecyclerView) list).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = phone.next();
        assertEquals(QuavaniaTicketDetailActivity.class, detail.getClass());
        assertTrue(Phone.texts(detail.findViewById(android.R.id.content)).contains("Hamlet"));
    }

    /** Logs the app in with the e-mail form (password secret123, as the user of the stand-in's users.json has). */
    static void logIn(Phone phone, String email) {
        // submit fills in the login form and returns the login screen, which finishes once the
        // login succeeds.
        Activity login = LoginTest.submit(phone, email, "secret123");
        phone.waitFor("the login", login::isFinishing);
    }

    @Test
    public void screensTurnedWhileTheTicketsLoadListThemWhenTheyArrive() {
        Phone phone = new Phone();
        logIn(phone, "regular@example.com");
        // The first sync has stored the packages before either ticket screen is made.
        phone.waitFor("the synced tickets", () -> PurchaseLibrary.getInstance().getTicketPackages() != null);

        // Both ticket screens ask for the packages and are turned before the answer comes.
        ActivityController<MyTicketsActivity> menuScreen = Robolectric.buildActivity(MyTicketsActivity.class).setup();
        ActivityController<QuavaniaMyTicketsActivity> libraryScreen = Robolectric.buildActivity(QuavaniaMyTicketsActivity.class).setup();
        // recreate destroys each activity and builds a new one, as a turned screen does; get()
        // then returns the new instance, which the wait below reads on each step.
        menuScreen.recreate();
        libraryScreen.recreate();
        // Both lists must become visible on the new instances, which were created while the
        // packages were being loaded.
        phone.waitFor("the tickets on the turned screens", () -> menuScreen.get().findViewById(R.id.recycler_view).getVisibility() == View.VISIBLE
                && libraryScreen.get().findViewById(R.id.ticket_list).getVisibility() == View.VISIBLE);
    }

    @Test
    public void historyListsPastPerformancesOfBothLocalitiesNewestFirst() {
        Phone phone = new Phone();
        logIn(phone, "regular@example.com");
        MyHistoryTicketsActivity history = Robolectric.buildActivity(MyHistoryTicketsActivity.class).setup().get();
        // The history's list view may not exist until the history has loaded, hence the null check
        // before reading its texts.
        phone.waitFor("the history", () -> history.findViewById(R.id.recycler_view) != null
                && Phone.texts(history.findViewById(R.id.recycler_view)).contains("Vianočný koncert"));
        String shown = Phone.texts(history.findViewById(R.id.recycler_view));
        // Newest first: in the shown text, each of these titles must come before the next,
        // compared by their indexOf positions.
        assertTrue(shown, shown.indexOf("HC Košice - HC Slovan") < shown.indexOf("Jazzový podzim")
                && shown.indexOf("Jazzový podzim") < shown.indexOf("Vianočný koncert"));
    }

    @Test
    public void historyOfAUserWithoutTicketsShowsItEmpty() throws Exception {
        // The account is registered but buys nothing, so its history has no tickets.
        String email = "new" + System.nanoTime() + "@example.com";
        call("user/Register", null, "{\"Email\":\"" + email + "\",\"Password\":\"secret123\"}");
        Phone phone = new Phone();
        logIn(phone, email);
        MyHistoryTicketsActivity history = Robolectric.buildActivity(MyHistoryTicketsActivity.class).setup().get();
        // The empty view may not exist yet, and it must end up visible.
        phone.waitFor("the empty history", () -> history.findViewById(R.id.empty_view) != null
                && history.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void bankTransferTicketAsksForThePayoutAccountOnResale() {
        Phone phone = new Phone();
        logIn(phone, "regular@example.com");
        // The test waits for the synced packages because the intent below takes the first of them;
        // get(0) throws on an empty list.
        phone.waitFor("the synced tickets", () -> PurchaseLibrary.getInstance().getTicketPackages() != null);

        // The ticket's resales, as its detail opens them; a new resale asks where the money goes.
        Intent intent = new Intent().putExtra("ticketPackage", PurchaseLibrary.getInstance().getTicketPackages().get(0));
        // The resales screen is built with the package in its intent, and the test waits until its
        // add button exists.
        Activity resales = Robolectric.buildActivity(QuavaniaTicketsResalesActivity.class, intent).setup().get();
        phone.waitFor("the resales", () -> resales.findViewById(R.id.add_resale_button) != null);
        resales.findViewById(R.id.add_resale_button).performClick();
        Activity add = phone.next();
        assertEquals(QuavaniaAddTicketsResaleActivity.class, add.getClass());
        // For this user's first ticket, a new resale shows the bank-account fields and hides the
        // card return.
        assertEquals(View.VISIBLE, add.findViewById(R.id.bank_account_fields).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.card_return).getVisibility());
    }
}
