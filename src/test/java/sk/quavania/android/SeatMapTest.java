package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.basket.BasketManager;
import sk.quavania.android.activities.TimelineActivity;
import sk.quavania.android.purchase.activities.BuyTicketsActivity;
import sk.quavania.android.purchase.activities.BuyTicketsSeatSelectorActivity;
import sk.quavania.library.Locality;

/** The seat map: while the chosen seats leave a single free seat, the panel that closes the map says so. */
@RunWith(RobolectricTestRunner.class)
public class SeatMapTest {

    @Test
    public void aSingleSeatGapIsToldOnThePanelThatClosesTheMap() {
        Phone phone = new Phone();
        TimelineActivity timeline = StartTest.startTimeline(phone);
        BuyTicketsActivity.startWithIds(timeline, Locality.sk, 101, 1);
        Intent[] next = new Intent[1];
        phone.waitFor("the buy screen", () -> (next[0] = shadowOf(timeline).getNextStartedActivity()) != null);
        BuyTicketsActivity buy = Robolectric.buildActivity(BuyTicketsActivity.class, next[0]).setup().get();
        phone.waitFor("the seat choice", () -> buy.findViewById(R.id.normalRadio) != null && buy.findViewById(R.id.normalRadio).isShown());
        buy.findViewById(R.id.normalRadio).performClick();
        phone.waitFor("the seat map", () -> (next[0] = shadowOf(buy).getNextStartedActivity()) != null);
        BuyTicketsSeatSelectorActivity map = Robolectric.buildActivity(BuyTicketsSeatSelectorActivity.class, next[0]).setup().get();
        phone.waitFor("the venue", () -> map.findViewById(R.id.online_panel) != null);

        // Seat 2 of row 1 leaves seat 1 free alone.
        map.onSeatTapped(BasketManager.seatById(11102));
        phone.waitFor("the seat in the basket", () -> BasketManager.getBasket().getItems().size() == 1);
        View panel = map.findViewById(R.id.online_panel);
        assertTrue(panel.isShown());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.offline_button).getVisibility());
        assertTrue(Phone.texts(panel), Phone.texts(panel).contains("single free seat"));
        panel.performClick();
        assertTrue(map.isFinishing());
    }
}
