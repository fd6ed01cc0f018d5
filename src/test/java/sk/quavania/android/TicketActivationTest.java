/*
 * Buys and pays for two performances under a fresh account, logs in and opens my tickets from the
 * side menu. Activating the turnstile performance opens a screen with one TicketBarcodeFragment
 * per ticket. Each QR image there is decoded with ZXing and compared with the barcodes the server
 * reports for that account. The row of the other performance offers only an info button, whose
 * error dialog asks the user to print the ticket.
 */
package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

import app.ticket.barcode.TicketBarcodeFragment;
import sk.quavania.android.activities.MyTicketsActivity;
import sk.quavania.android.purchase.activities.QuavaniaTicketActivationActivity;

/** Ticket activation from my tickets: the barcodes of a turnstile performance, the print message otherwise. */
@RunWith(RobolectricTestRunner.class)
public class TicketActivationTest {

    /** The row of my tickets that shows the name. */
    private static View row(RecyclerView list, String name) {
        // Only laid-out children are scanned, so the row has to be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Phone.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        // On failure the message carries everything the list shows, which makes a missing row easy
        // to diagnose.
        throw new AssertionError("no " + name + " in " + Phone.texts(list));
    }

    /**
     * Copies the bitmap's ARGB pixels row by row (stride equals width) into an int array,
     * binarizes it and decodes a QR code; ZXing throws if no code is found.
     */
    private static String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void turnstilePerformanceShowsABarcodePerSeatOtherwiseThePrintMessage() throws Exception {
        Phone phone = new Phone();
        // nanoTime makes the address unique for each run, so creating the account never meets one
        // made earlier.
        String email = "holder" + System.nanoTime() + "@example.com";
        // The returned token authorises the purchases and the server query below.
        String token = MyTicketsTest.account(email);
        MyTicketsTest.buyAndPay(token, "101/11/1102/2");
        MyTicketsTest.buyAndPay(token, "103/21/2101/1");

        // The user logs in, then opens my tickets from the side menu.
        MyTicketsTest.logIn(phone, email);
        Activity menuScreen = phone.next();
        ((DrawerLayout) menuScreen.findViewById(R.id.drawerLayout)).openDrawer(menuScreen.findViewById(R.id.side_menu_container), false);
        phone.waitFor("the open menu", () -> menuScreen.findViewById(R.id.side_menu_container).getVisibility() == View.VISIBLE);
        MainMenuTest.menuItem(menuScreen.findViewById(R.id.side_menu_container), "My tickets").performClick();
        Activity myTickets = phone.next();
        assertEquals(MyTicketsActivity.class, myTickets.getClass());
        RecyclerView list = myTickets.findViewById(R.id.recycler_view);
        phone.waitFor("the tickets", () -> list.isShown() && Phone.texts(list).contains("Hamlet") && Phone.texts(list).contains("HC Košice"));

        // Hamlet is checked at the turnstile: one barcode per seat, each the seat's code.
        row(list, "Hamlet").findViewById(R.id.activate_button).performClick();
        FragmentActivity activation = (FragmentActivity) phone.next();
        assertEquals(QuavaniaTicketActivationActivity.class, activation.getClass());
        Set<String> codes = new TreeSet<>();
        // The server's ticket list for performance 101 under this token; each ticket's Barcode
        // goes into a sorted set.
        for (JsonNode ticket : MyTicketsTest.call("ticketing/mytickets/101?locality=sk", token, "").get(0).get("Tickets")) {
            codes.add(ticket.get("Barcode").asText());
        }
        // The QR images are rendered asynchronously, so the test waits until every fragment's
        // image holds a bitmap.
        phone.waitFor("the barcodes", () -> activation.getSupportFragmentManager().getFragments().stream()
                .allMatch(f -> ((ImageView) f.getView().findViewById(R.id.barcodeImage)).getDrawable() instanceof BitmapDrawable));
        Set<String> shown = new TreeSet<>();
        for (Fragment barcode : activation.getSupportFragmentManager().getFragments()) {
            assertEquals(TicketBarcodeFragment.class, barcode.getClass());
            shown.add(decode((ImageView) barcode.getView().findViewById(R.id.barcodeImage)));
        }
        // Two barcodes for the two seats; comparing sets ignores the order in which the fragments
        // were added.
        assertEquals(2, codes.size());
        assertEquals(codes, shown);

        // The hockey match is not: its row tells the user to print the ticket.
        row(list, "HC Košice").findViewById(R.id.activate_info).performClick();
        // Stepping commits the dialog fragment before it is looked up by the tag "errorDialog".
        phone.step();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) myTickets).getSupportFragmentManager().findFragmentByTag("errorDialog");
        String message = Phone.texts(dialog.getDialog().getWindow().getDecorView());
        assertTrue(message, message.contains(myTickets.getString(R.string.quavania_ticket_detail_activate_ticket_need_print)));
    }
}
