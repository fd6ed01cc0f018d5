/*
 * Shows a ticket seat's barcode: it restores the seat and barcode type, binds the views, then
 * draws the barcode image off the main thread next to a spaced-out copy of the barcode text and a
 * ticket number line. showBarcode waits for layout so that the image's measured size sets the
 * bitmap size. It passes that size to BarcodeLoadTask, which calls generateBarcodeBitmap in the
 * background and then swaps the loading view for the barcode container. The seat and the ordinal
 * of the barcode type are saved and restored when the fragment is recreated.
 */
package app.ticket.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;

import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import sk.quavania.android.purchase.app.PurchaseFragment;
import sk.quavania.android.purchase.entities.simple.TicketBarcodeType;
import sk.quavania.android.purchase.entities.simple.TicketSeat;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;

public class TicketBarcodeFragment extends PurchaseFragment {

    private ImageView barcodeImage;
    private View loadingView, barcodeContainer;
    private TextView barcodeText;
    private TextView expiryText;
    private TicketSeat seat;
    private TicketBarcodeType barcodeType;
    /**
     * Set once the first load starts in this instance, so later loads pass showLoading as false
     * and the loading view is not shown again.
     */
    private boolean barcodeLoaded;

    private void bindViews() {
        barcodeContainer = findContainerView(ViewIds.barcodeContainer);
        loadingView = findContainerView(ViewIds.barcodeProgress);
        boolean isQrCode = barcodeType == TicketBarcodeType.code_qr;
        barcodeImage = (ImageView) findContainerView(ViewIds.barcodeImage);
        barcodeText = (TextView) findContainerView(ViewIds.barcodeText);
        expiryText = (TextView) findContainerView(ViewIds.ticketNumberText);
    }

    /**
     * Encodes barcodeValue with the writer and format that the type supplies, using UTF-8 and a
     * zero margin. It then copies the matrix into an ARGB bitmap of exactly width by height, black
     * for set modules and white otherwise. It returns null when the type has no writer or when
     * encoding throws. For 300 by 100 this makes 30,000 setPixel calls, and it is called from
     * BarcodeLoadTask.doInBackground.
     */
    public static final Bitmap generateBarcodeBitmap(final String barcodeValue, final int width, final int height, final TicketBarcodeType type) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);

        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 0);

        Writer writer = type.getWriterInstance();
        if (writer == null) {
            return null;
        }

        BitMatrix bitMatrix = null;
        try {
            bitMatrix = writer.encode(barcodeValue, type.getBarcodeFormat(), width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }

        return bitmap;
    }

    private void showBarcode() {
        barcodeImage.setVisibility(View.VISIBLE);
        // Posted so the runnable runs after layout, when the measured width and height are known;
        // those measurements become the size of the bitmap.
        barcodeImage.post(new Runnable() {
            @Override
            public void run() {
                int width = barcodeImage.getMeasuredWidth();
                int height = barcodeImage.getMeasuredHeight();
                // fix the image size to its measured size
                barcodeImage.getLayoutParams().width = width;
                barcodeImage.getLayoutParams().height = height;
                // showLoading is the inverse of barcodeLoaded, so only the first load in this
                // fragment instance hides the container behind the loading view.
                BarcodeLoadTask task = new BarcodeLoadTask(barcodeImage, loadingView, barcodeContainer, !barcodeLoaded, seat.getBarcode(), width, height, barcodeType);
                task.execute();
                barcodeLoaded = true;
            }
        });

        // Puts a space before every character and after the last, e.g. "AB12" becomes " A B 1 2 ".
        String barcodeString = " ";
        for (int i = 0; i < seat.getBarcode().length(); i++) {
            barcodeString += seat.getBarcode().charAt(i) + " ";
        }

        barcodeText.setText(barcodeString);

        // Only ids longer than six characters are shown, as their last six characters put in place
        // of {number} in the format string; e.g. id 123456789 gives 456789. Shorter ids hide the
        // line.
        if (String.valueOf(seat.getId()) != null && String.valueOf(seat.getId()).length() > 6) {
            String expiryString = String.valueOf(seat.getId()).substring(String.valueOf(seat.getId()).length() - 6, String.valueOf(seat.getId()).length());
            expiryText.setText(getString(StringIds.ticketNumberFormat).replace("{number}", expiryString));
        } else {
            expiryText.setVisibility(View.GONE);
        }
    }

    /**
     * Saved state takes precedence over the fragment arguments. The barcode type is stored as an
     * enum ordinal, so the saved value must match TicketBarcodeType's order; a missing key reads
     * as 0 and selects the first constant.
     */
    private void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            seat = savedInstanceState.getParcelable("seat");
            barcodeType = TicketBarcodeType.values()[savedInstanceState.getInt("barcodeType")];
        } else {
            seat = getArguments().getParcelable("seat");
            barcodeType = TicketBarcodeType.values()[getArguments().getInt("barcodeType")];
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout must be set before bindViews looks views up, and restoreArguments must run
        // before showBarcode, which reads seat and barcodeType.
        setContentLayout(LayoutIds.fragmentTicketBarcode);
        restoreArguments(savedInstanceState);

        bindViews();

        showBarcode();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("seat", seat);
        outState.putInt("barcodeType", barcodeType.ordinal());
    }

    /**
     * Inner task that holds the barcode value and the measured size captured when it was created.
     * onPreExecute and onPostExecute run on the main thread, doInBackground on a background
     * thread.
     */
    class BarcodeLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private ImageView barcodeImage;
        private View loadingView;
        private View barcodeContainer;
        private boolean showLoading;
        private String barcodeValue;
        private int barcodeWidth, barcodeHeight;
        private TicketBarcodeType barcodeType;

        public BarcodeLoadTask(ImageView barcodeImage, View loadingView, View barcodeContainer, boolean showLoading, String barcodeValue, int barcodeWidth, int barcodeHeight, TicketBarcodeType barcodeType) {
            super();

            this.barcodeImage = barcodeImage;
            this.loadingView = loadingView;
            this.barcodeContainer = barcodeContainer;
            this.showLoading = showLoading;
            this.barcodeValue = barcodeValue;
            this.barcodeWidth = barcodeWidth;
            this.barcodeHeight = barcodeHeight;
            this.barcodeType = barcodeType;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return generateBarcodeBitmap(barcodeValue, barcodeWidth, barcodeHeight, barcodeType);
        }

        @Override
        protected void onPostExecute(Bitmap imageBitmap) {
            super.onPostExecute(imageBitmap);
            // When the bitmap is null, the error view is looked up through the enclosing fragment
            // and shown. Either way the loading view is hidden and the container revealed.
            if (imageBitmap != null)
                barcodeImage.setImageBitmap(imageBitmap);
            else {
                Log.e("Utils", "generateCode - ImageBitmap is null");
                findContainerView(ViewIds.barcodeError).setVisibility(View.VISIBLE);
            }

            loadingView.setVisibility(View.GONE);
            barcodeContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The container is hidden only when showLoading is set, and onPostExecute shows it
            // again.
            if (showLoading) {
                loadingView.setVisibility(View.VISIBLE);
                barcodeContainer.setVisibility(View.GONE);
            }
        }
    }
}
