package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.basket.BasketManager;
import sk.quavania.android.activities.TimelineActivity;
import sk.quavania.android.purchase.activities.BuyTicketsActivity;
import sk.quavania.android.purchase.activities.BuyTicketsConfirmEmailDialogActivity;
import sk.quavania.android.purchase.activities.BuyTicketsOpenBrowserForPayActivity;
import sk.quavania.library.Locality;

/** The purchase: quick select fills the basket on the server, the order goes to the (unpaid) pay page. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** Waits until the activity starts the next screen and returns its intent. */
    private static Intent started(Phone phone, Activity activity) {
        Intent[] next = new Intent[1];
        phone.waitFor("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void quickSelectFillsTheBasketAndTheOrderGoesToTheUnpaidPayPage() throws Exception {
        Phone phone = new Phone();
        TimelineActivity timeline = StartTest.startTimeline(phone);
        BuyTicketsActivity.startWithIds(timeline, Locality.sk, 101, 1);
        BuyTicketsActivity buy = Robolectric.buildActivity(BuyTicketsActivity.class, started(phone, timeline)).setup().get();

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
}
