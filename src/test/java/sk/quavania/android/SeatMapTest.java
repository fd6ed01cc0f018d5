/*
 * Drives the seat selector of performance 101 under Robolectric the way a finger does. buy reaches
 * the buy screen, label reads sector label positions from the SVG document's "_svg_sektory" group,
 * and touch converts plan coordinates into screen touch events using the view's private center and
 * its current zoom. Because touch reads both on every call, taps remain correct after a zoom.
 * Outcomes are read back from BasketManager's basket and seats, from the texts shown and from the
 * dialog fragments found by tag.
 */
package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.caverock.androidsvg.SvgElements;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import apistub.ApiStub;

import app.basket.BasketManager;
import sk.quavania.android.purchase.activities.BuyTicketsActivity;
import sk.quavania.android.purchase.activities.BuyTicketsSeatSelectorActivity;
import sk.quavania.android.purchase.activities.BuyTicketsShowImagesDialogActivity;
import sk.quavania.android.purchase.entities.basket.Seat;
import sk.quavania.android.purchase.ui.SeatSelectorView;
import sk.quavania.library.Locality;
import sk.quavania.library.ui.dialog.ConfirmDialog;
import sk.quavania.library.ui.dialog.DialogBase;
import sk.quavania.library.ui.dialog.ErrorDialog;

/** The seat map: its SVG plan's sector labels and seats, the basket, the single-seat gap; the venue preview. */
@RunWith(RobolectricTestRunner.class)
public class SeatMapTest {

    /** Opens the buy screen of performance 101 (venue 1, the SVG plan) from the timeline and waits for its seat choice. */
    private static BuyTicketsActivity buy(Phone phone) {
        BuyTicketsActivity buy = PurchaseTest.buy(phone, Locality.sk, 101, 1);
        // The radio is null until the layout is inflated, so the null check must come before
        // isShown.
        phone.waitFor("the seat choice", () -> buy.findViewById(R.id.normalRadio) != null && buy.findViewById(R.id.normalRadio).isShown());
        return buy;
    }

    /** Where the plan's sector label of this name begins its baseline. */
    private static PointF label(SeatSelectorView view, String name) {
        // Scans the children of the element with id "_svg_sektory" and compares each child's text
        // with the name; the first match wins.
        for (Object label : SvgElements.children(SvgElements.byId(view.getVenueLayout().getSvgDocument(), "_svg_sektory"))) {
            if (name.equals(SvgElements.text(label))) {
                // The position is in plan coordinates, the same space as the view's center that
                // touch maps from.
                return SvgElements.position(label);
            }
        }
        // The error carries the name, so a failing test shows which label was missing.
        throw new AssertionError(name);
    }

    /** The user's finger on this point of the plan, a second after the last touch; held for a long press. */
    private static void touch(SeatSelectorView view, PointF at, boolean hold) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(1));
        // Plan to screen: take the offset from the view's center point, scale it by zoom times
        // display density, then shift it to the view's middle. With center (100, 50), zoom 2 and
        // density 1.5 (scale 3), the point (110, 50) in a 400x300 view lands at x = 10*3 + 200 =
        // 230 and y = 0 + 150 = 150.
        PointF center = ReflectionHelpers.getField(view, "center");
        float scale = view.getCurrentZoom() * view.getResources().getDisplayMetrics().density;
        float x = (at.x - center.x) * scale + view.getWidth() / 2f, y = (at.y - center.y) * scale + view.getHeight() / 2f;
        // The down and up events share this down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 100 ms past getLongPressTimeout fires the view's long press; 50 ms stays well
        // below it and counts as a plain tap.
        looper.idleFor(Duration.ofMillis(hold ? ViewConfiguration.getLongPressTimeout() + 100 : 50));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void sectorLabelsSeatsAndPhotosOnThePlan() throws Exception {
        Phone phone = new Phone();
        buy(phone).findViewById(R.id.normalRadio).performClick();
        BuyTicketsSeatSelectorActivity map = (BuyTicketsSeatSelectorActivity) phone.next();
        phone.waitFor("the plan", () -> map.findViewById(R.id.seat_selector) != null);
        SeatSelectorView view = map.findViewById(R.id.seat_selector);
        // The zoom of the whole plan, kept so the test can show that the label tap zoomed in.
        float whole = view.getCurrentZoom();

        // The label zooms in on the middle of the sector's seats.
        touch(view, new PointF(label(view, "Parter").x + 20, label(view, "Parter").y - 10), false);
        // Starts inverted (left and top at the float maximum, right and bottom at zero) so the
        // union calls build the bounding box of the sector's seats, whose middle the view should
        // centre on.
        RectF seats = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, 0, 0);
        for (Seat seat : BasketManager.seatsOf(BasketManager.sectorByName("Parter"))) {
            seats.union(seat.getX(), seat.getY());
        }
        assertTrue(view.getCurrentZoom() + " after " + whole, view.getCurrentZoom() > whole);
        // The view's private center must equal the middle of the seats' box exactly.
        assertEquals(new PointF(seats.centerX(), seats.centerY()), ReflectionHelpers.getField(view, "center"));
        // Seat 11101 shows as Parter, row 1, seat 1 in the info checked below.
        Seat first = BasketManager.seatById(11101);

        // A free seat goes to the basket; tapped again, it leaves it once the user confirms.
        touch(view, view.getSeatPoint(first), false);
        // Adding the seat goes through the server, so the test waits for the basket rather than
        // checking it at once.
        phone.waitFor("the seat in the basket", () -> BasketManager.getBasket().getItems().size() == 1);
        String info = Phone.texts(map.findViewById(R.id.info_container));
        // The info panel lists sector, row and seat first and ends with the action that removes
        // the seat.
        assertTrue(info, info.startsWith("Parter | 1 | 1 |") && info.endsWith("Remove from basket"));
        touch(view, view.getSeatPoint(first), false);
        // Stepping lets the confirm dialog fragment commit before the fragment manager looks it
        // up.
        phone.step();
        DialogBase confirm = ((ConfirmDialog) map.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG)).getDialog();
        String asked = Phone.texts(confirm.getWindow().getDecorView());
        assertTrue(asked, asked.contains("Remove this ticket from the basket?") && asked.contains(map.getString(R.string.lib_confirm_dialog_title)));
        // The primary button is the confirmation; the seat leaves the basket only after it.
        confirm.getPrimaryButton().performClick();
        phone.waitFor("the empty basket", () -> BasketManager.getBasket().getItems().isEmpty());

        // A seat that another buyer took meanwhile is refused.
        MyTicketsTest.call("basket/AddSeats/101/11103?locality=sk&pseudoUserGuid=" + UUID.randomUUID(), null, "");
        touch(view, view.getSeatPoint(BasketManager.seatById(11103)), false);
        phone.waitFor("the refusal", () -> map.getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG) != null);
        String refusal = Phone.texts(((ErrorDialog) map.getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG)).getDialog().getWindow().getDecorView());
        assertTrue(refusal, refusal.contains("The seat could not be added to the basket."));
        assertTrue(BasketManager.getBasket().getItems().isEmpty());
        // After the refusal the seat is also marked unavailable in the app's own data.
        assertFalse(BasketManager.seatById(11103).isAvailable());

        // A long press on a label opens the sector's photos.
        touch(view, label(view, "Balkón"), true);
        Activity photos = phone.next();
        assertEquals(BuyTicketsShowImagesDialogActivity.class, photos.getClass());
        // The extra under the key "ulrs" holds exactly the one photo of Balkón for venue 1.
        assertEquals(Arrays.asList(ApiStub.start() + "image/venue/1/Balkón/balkon-1.png"), photos.getIntent().getStringArrayListExtra("ulrs"));
    }

    /**
     * The venue preview gets the same seat and label taps as the map, but must select nothing, add
     * nothing, start nothing and stay open.
     */
    @Test
    public void theVenuePreviewChoosesNothing() {
        Phone phone = new Phone();
        buy(phone).findViewById(R.id.venue_preview_link).performClick();
        Activity preview = phone.next();
        phone.waitFor("the plan", () -> preview.findViewById(R.id.seatSelector) != null);
        SeatSelectorView view = preview.findViewById(R.id.seatSelector);
        Seat seat = BasketManager.seatById(11101);
        touch(view, view.getSeatPoint(seat), false);
        touch(view, new PointF(label(view, "Parter").x + 20, label(view, "Parter").y - 10), false);
        // Stepping runs anything the taps queued before the checks read the results.
        phone.step();
        assertFalse(seat.isSelected());
        assertTrue(BasketManager.getBasket().getItems().isEmpty());
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void aSingleSeatGapIsToldOnThePanelThatClosesTheMap() {
        Phone phone = new Phone();
        buy(phone).findViewById(R.id.normalRadio).performClick();
        BuyTicketsSeatSelectorActivity map = (BuyTicketsSeatSelectorActivity) phone.next();
        phone.waitFor("the venue", () -> map.findViewById(R.id.online_panel) != null);

        // Seat 2 of row 1 leaves seat 1 free alone.
        map.onSeatTapped(BasketManager.seatById(11102));
        phone.waitFor("the seat in the basket", () -> BasketManager.getBasket().getItems().size() == 1);
        View panel = map.findViewById(R.id.online_panel);
        assertTrue(panel.isShown());
        // INVISIBLE, not GONE: the offline button keeps its place in the layout while the panel
        // shows.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.offline_button).getVisibility());
        assertTrue(Phone.texts(panel), Phone.texts(panel).contains("single free seat"));
        // Tapping the panel that reports the gap closes the map screen.
        panel.performClick();
        assertTrue(map.isFinishing());
    }
}
