/*
 * Runs resale end to end through the app's screens, with MyTicketsTest's helpers preparing
 * accounts and purchases over the API. ticketHolder registers a user who has bought and paid for
 * seats. The tests then move from screen to screen with phone.next, and returnResult hands each
 * finished screen's result to its caller. The first test offers one ticket, checks its fees,
 * shares the number as text and as a QR code, and withdraws the offer. The second creates the
 * offer over the API; a second user then finds it by typed number after refusing the camera, and
 * again by a camera frame painted with the QR code.
 */
package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import sk.quavania.android.activities.MyTicketsActivity;
import sk.quavania.android.purchase.activities.QuavaniaBuyTicketsResaleActivity;
import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.library.ui.dialog.ConfirmDialog;
import sk.quavania.library.ui.dialog.DialogBase;
import sk.quavania.library.ui.dialog.DialogFragment;
import sk.quavania.library.ui.dialog.ErrorDialog;

/** Resale: the seller offers tickets, shares and withdraws the offer; a buyer finds it by its number or code. */
@RunWith(RobolectricTestRunner.class)
public class ResaleTest {

    /** Registers a user who bought two balcony seats of performance 101 by card (setup); returns e-mail and token. */
    private static String[] ticketHolder() throws Exception {
        // The nanoTime suffix gives each call an e-mail of its own, so a registration never meets
        // an earlier one.
        String email = "seller" + System.nanoTime() + "@example.com";
        String token = MyTicketsTest.account(email);
        MyTicketsTest.buyAndPay(token, "101/12/1201/2");
        // Callers use index 0 to log in through the app and index 1 for API calls made as the
        // seller.
        return new String[]{email, token};
    }

    /** Logs in with the app's e-mail form and opens My tickets. */
    private static MyTicketsActivity myTickets(Phone phone, String email) {
        MyTicketsTest.logIn(phone, email);
        // The screen opened by the login is taken and dropped, and My tickets is then built
        // directly.
        phone.next();
        return Robolectric.buildActivity(MyTicketsActivity.class).setup().get();
    }

    /** Hands the caller the result that the finished screen set. */
    private static void returnResult(Activity finished, Activity caller) {
        // The finished screen's own intent is passed as the request, together with its result code
        // and data, so the caller's result handling runs. Call this only after the screen has set
        // its result.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Waits for the dialog and taps its primary button; returns what it showed. */
    private static String confirm(Phone phone, FragmentManager manager, String tag) {
        // The dialog fragment may appear only after queued work runs, so its tag is waited on
        // before it is read.
        phone.waitFor("the dialog", () -> manager.findFragmentByTag(tag) != null);
        DialogBase dialog = ((DialogFragment) manager.findFragmentByTag(tag)).getDialog();
        // The text is read before the click, so the caller can assert on what the dialog showed
        // even if the click closes it.
        String shown = Phone.texts(dialog.getWindow().getDecorView());
        dialog.getPrimaryButton().performClick();
        // Lets the effects of the click run before returning.
        phone.step();
        return shown;
    }

    @Test
    public void offeredTicketsAreConfirmedSharedAndWithdrawn() throws Exception {
        Phone phone = new Phone();
        MyTicketsActivity myTickets = myTickets(phone, ticketHolder()[0]);
        RecyclerView list = myTickets.findViewById(R.id.recycler_view);
        phone.waitFor("the tickets", () -> Phone.texts(list).contains("Hamlet"));
        // The first ticket row leads to a screen whose resale button opens the list of this
        // purchase's resales.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        phone.next().findViewById(R.id.resale_button).performClick();
        Activity resales = phone.next();
        phone.waitFor("the resales", () -> resales.findViewById(R.id.add_resale_button) != null);
        resales.findViewById(R.id.add_resale_button).performClick();

        // One of the two tickets is chosen: its price, the 0.50 € + 2 % service fee and the seller's part.
        Activity offer = phone.next();
        ((ViewGroup) offer.findViewById(R.id.tickets_container)).getChildAt(0).findViewById(R.id.ticket_checkbox).performClick();
        // Worked fee: 2 % of 12.0 € is 0.24 €, plus 0.50 € gives 0.74 €, and 12.0 − 0.74 leaves
        // 11.26 € for the seller.
        String fees = Phone.texts(offer.findViewById(android.R.id.content));
        assertTrue(fees, fees.contains("Price of the tickets | 12.0 € | Organiser's fee | 0.0 € | Service fee | 0.74 €") && fees.contains("You get | 11.26 €"));
        offer.findViewById(R.id.continue_button).performClick();
        PurchaseActivity confirm = (PurchaseActivity) phone.next();
        String recap = Phone.texts(confirm.getWindow().getDecorView());
        assertTrue(recap, recap.contains("Tickets: 1 | Balkón | Row 1 | Seat 1") && recap.contains("You get | 11.26 €"));
        confirm.getPrimaryButton().performClick();
        phone.waitFor("the offer", confirm::isFinishing);
        // The resale number comes only in the result intent, so it is read before the results are
        // passed up.
        String number = shadowOf(confirm).getResultIntent().getStringExtra("resaleNumber");
        // Results go up one level at a time, innermost first: the confirmation to the offer
        // screen, then the offer screen to the resale list.
        returnResult(confirm, offer);
        returnResult(offer, resales);

        // The resale opens by its number, as the stand-in holds it.
        Activity detail = phone.next();
        phone.waitFor("the resale", () -> detail.findViewById(R.id.resaleNumber) != null);
        assertTrue(Phone.texts(detail.findViewById(android.R.id.content)).contains("Resale number | " + number + " | Tickets: 1"));
        detail.findViewById(R.id.shareButton).performClick();
        Activity shared = phone.next();
        assertTrue(Phone.texts(shared.findViewById(android.R.id.content)).contains(number));
        // The bitmap's pixels are read out and decoded with ZXing's QR reader, so the check is
        // that the code holds exactly the resale number.
        Bitmap qr = ((BitmapDrawable) ((ImageView) shared.findViewById(R.id.sharedResaleQr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(number, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        shared.findViewById(R.id.sharedResaleShareButton).performClick();
        // Sharing starts a chooser; the intent it wraps carries the text with the number.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Tickets on resale, number " + number, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // Withdrawn after confirmation, the resale leaves the seller's list.
        shadowOf(detail).clickMenuItem(R.id.actionCancelResale);
        // The withdrawal asks for confirmation in a ConfirmDialog held by the detail screen's
        // fragment manager.
        confirm(phone, ((FragmentActivity) detail).getSupportFragmentManager(), ConfirmDialog.TAG);
        phone.waitFor("the withdrawal", detail::isFinishing);
        returnResult(detail, resales);
        phone.waitFor("the empty list", () -> Phone.texts(resales.findViewById(android.R.id.content)).contains("No tickets of this purchase are on sale."));
    }

    @Test
    public void aResaleIsFoundByTypedNumberOrScannedCode() throws Exception {
        String token = ticketHolder()[1];
        // The id of the seller's first ticket place is read from the resale listing and goes into
        // the offer body.
        int place = MyTicketsTest.call("ticketing/myticketsresale/101", token, "").get("Tickets").get(0).get("id_miesto_predstavenie").asInt();
        // The offer is created directly over the API. Its Number is what the buyer types and then
        // scans.
        String number = MyTicketsTest.call("ticketing/resale", token,
                "{\"id_RParams\":1,\"zoznamMP\":[" + place + "],\"cena_R\":12,\"moneyBackTyp\":\"Card\"}").get("Number").asText();
        String buyer = "buyer" + System.nanoTime() + "@example.com";
        // A second user who has no tickets, so My tickets shows the empty view with its find
        // button.
        MyTicketsTest.call("user/Register", null, "{\"Email\":\"" + buyer + "\",\"Password\":\"secret123\"}");
        Phone phone = new Phone();
        MyTicketsActivity myTickets = myTickets(phone, buyer);
        phone.waitFor("no tickets", () -> Phone.texts(myTickets.findViewById(R.id.empty_view)).contains("Find a resale"));
        myTickets.findViewById(R.id.find_resale).performClick();

        // The scanner explains the camera permission; the user refuses it and is sent to the settings.
        FragmentActivity find = (FragmentActivity) phone.next();
        // The scanner fragment shows its explanation in its own child fragment manager, so the
        // dialog is looked up there rather than in the activity's manager.
        String explained = confirm(phone, find.getSupportFragmentManager().findFragmentByTag("ScannerZXingFragment").getChildFragmentManager(), ErrorDialog.TAG);
        assertTrue(explained, explained.contains("The camera is needed to scan the code of a resale."));
        ShadowActivity.PermissionsRequest asked = shadowOf(find).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        // One started intent is taken off the application's queue and dropped, so later reads of
        // the queue do not see it.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The refusal is delivered by calling onRequestPermissionsResult directly with the request
        // code that was recorded.
        find.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, find.findViewById(R.id.permission_denied_view).getVisibility());
        assertTrue(Phone.texts(find.findViewById(R.id.permission_denied_view)).contains("Open settings"));

        ((EditText) find.findViewById(R.id.resale_number_input)).setText("000000");
        find.findViewById(R.id.find_resale_button).performClick();
        assertTrue(confirm(phone, find.getSupportFragmentManager(), ErrorDialog.TAG).contains("No resale has this number."));
        ((EditText) find.findViewById(R.id.resale_number_input)).setText(number);
        find.findViewById(R.id.find_resale_button).performClick();
        Activity buy = phone.next();
        assertEquals(QuavaniaBuyTicketsResaleActivity.class, buy.getClass());
        assertTrue(Phone.texts(buy.findViewById(android.R.id.content)).contains("Hamlet"));
        // A found resale opens the buy screen and finishes the find screen, whose result then goes
        // back to My tickets.
        assertTrue(find.isFinishing());
        returnResult(find, myTickets);

        // With the camera allowed, the phone's back camera hands the scanner a frame showing the code.
        Camera.CameraInfo back = new Camera.CameraInfo();
        // A back camera with a 90° orientation is registered so that the scanner has a camera to
        // open.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        myTickets.findViewById(R.id.find_resale).performClick();
        Activity scan = phone.next();
        ZXingScannerView view = scan.findViewById(R.id.scanner_view);
        // The scanner view keeps its camera in private fields. It is read by reflection to get the
        // preview size and to pass that camera along with the frame.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mCameraWrapper"), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(number, BarcodeFormat.QR_CODE, 80, 80);
        // A YUV 4:2:0 frame: one luminance byte per pixel, then half as many chroma bytes. For a
        // 640×480 preview that is 307200 + 153600 = 460800 bytes. Filling with 255 makes the image
        // white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 80; y++) {
                // Each module of the 80×80 code goes into the luminance plane, centred in the
                // frame: row size.height/2 − 40 + y, column size.width/2 − 40 + x. Dark modules
                // get 0 and light ones 255.
                frame[(size.height / 2 - 40 + y) * size.width + size.width / 2 - 40 + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Passing the frame to onPreviewFrame makes the scanner decode it as if the camera had
        // delivered it, and the number it reads opens the same buy screen.
        view.onPreviewFrame(frame, camera);
        Activity scanned = phone.next();
        assertEquals(QuavaniaBuyTicketsResaleActivity.class, scanned.getClass());
        assertTrue(Phone.texts(scanned.findViewById(android.R.id.content)).contains("Hamlet"));
    }
}
