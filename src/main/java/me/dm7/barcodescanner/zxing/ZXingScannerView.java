/*
 * Decodes barcodes from camera preview frames with ZXing and hands the result to a ResultHandler
 * on the main thread. Each frame has its width and height swapped for rotation, is cropped to the
 * framing rect and decoded once as is and, if that fails, once inverted; the reader is reset after
 * each attempt. A hit clears the handler and stops the preview before delivering, so at most one
 * result arrives per handler set. A miss requests one more preview frame. The allowed formats come
 * from setFormats, falling back to ALL_FORMATS.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import me.dm7.barcodescanner.core.BarcodeScannerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ZXingScannerView extends BarcodeScannerView {
    /**
     * Null means incoming frames are ignored; it is cleared after a result so later frames are
     * dropped until a handler is set again.
     */
    private ResultHandler resultHandler;
    /**
     * Null selects ALL_FORMATS.
     */
    private List<BarcodeFormat> formats;
    private MultiFormatReader multiFormatReader;

    /**
     * Default list of 17 formats, used when no list was set.
     */
    public static final List<BarcodeFormat> ALL_FORMATS = new ArrayList<>();

    static {
        ALL_FORMATS.add(BarcodeFormat.AZTEC);
        ALL_FORMATS.add(BarcodeFormat.CODABAR);
        ALL_FORMATS.add(BarcodeFormat.CODE_39);
        ALL_FORMATS.add(BarcodeFormat.CODE_93);
        ALL_FORMATS.add(BarcodeFormat.CODE_128);
        ALL_FORMATS.add(BarcodeFormat.DATA_MATRIX);
        ALL_FORMATS.add(BarcodeFormat.EAN_8);
        ALL_FORMATS.add(BarcodeFormat.EAN_13);
        ALL_FORMATS.add(BarcodeFormat.ITF);
        ALL_FORMATS.add(BarcodeFormat.MAXICODE);
        ALL_FORMATS.add(BarcodeFormat.PDF_417);
        ALL_FORMATS.add(BarcodeFormat.QR_CODE);
        ALL_FORMATS.add(BarcodeFormat.RSS_14);
        ALL_FORMATS.add(BarcodeFormat.RSS_EXPANDED);
        ALL_FORMATS.add(BarcodeFormat.UPC_A);
        ALL_FORMATS.add(BarcodeFormat.UPC_E);
        ALL_FORMATS.add(BarcodeFormat.UPC_EAN_EXTENSION);
    }

    public ZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The reader is built here with the default formats; setFormats rebuilds it.
        initMultiFormatReader();
    }

    private void initMultiFormatReader(){
        // POSSIBLE_FORMATS limits which formats the reader tries; the hints are fixed when the
        // reader is built, which is why a new format list needs this method again.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);

    }

    public Collection<BarcodeFormat> getFormats() {
        if(formats == null) {
            return ALL_FORMATS;
        }
        return formats;
    }

    /**
     * Returns null when getFramingRectInPreview gives no rect or the source cannot be built. The source is cropped to
     * the rect.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview(width, height);
        if(rect == null) {
            return null;
        }
        PlanarYUVLuminanceSource source = null;
        try {
            // Crops at rect.left and rect.top with the rect's size; false means the image is not
            // mirrored horizontally.
            source = new PlanarYUVLuminanceSource(data, width, height, rect.left,
              rect.top, rect.width(), rect.height(), false);
        } catch(Exception e) {}
        return source;
    }

    /**
     * Sets the handler again and calls resumeCameraPreview().
     */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        resumeCameraPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // With no handler the frame is dropped and no new one-shot callback is requested here.
        if (resultHandler == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            int width = size.width;
            int height = size.height;

            int rotationCount = getRotationCount();
            // For counts 1 and 3 width and height are swapped, so a 640x480 preview is read as 480
            // wide and 640 high.
            if(rotationCount == 1 || rotationCount == 3) {
                int tmp = width;
                width = height;
                height = tmp;
            }

            data = getRotatedData(data, camera);

            LuminanceSource source = buildLuminanceSource(data, width, height);
            Result rawResult = null;
            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    // decodeWithState keeps the hints set in initMultiFormatReader; the finally
                    // block resets the reader whether or not decoding succeeded.
                    rawResult = multiFormatReader.decodeWithState(bitmap);
                } catch (ReaderException | NullPointerException | ArrayIndexOutOfBoundsException e) {
                    // continue
                } finally {
                    multiFormatReader.reset();
                }

                if (rawResult == null) {
                    // A second attempt uses the source from invert(), made only when the first found
                    // nothing. Only NotFoundException is caught here.
                    LuminanceSource invertedSource = source.invert();
                    BinaryBitmap invertedBitmap = new BinaryBitmap(new HybridBinarizer(invertedSource));
                    try {
                        rawResult = multiFormatReader.decodeWithState(invertedBitmap);
                    } catch (NotFoundException e) {
                        // continue
                    } finally {
                        multiFormatReader.reset();
                    }
                }
            }

            final Result finalRawResult = rawResult;

            if (finalRawResult != null) {
                // Bound to the main looper so stopCameraPreview and the result handler run on the
                // UI thread, whichever thread delivered the frame.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        // Set the result handler to null to discard subsequent calls to
                        // onPreviewFrame.
                        ResultHandler tmpResultHandler = resultHandler;
                        resultHandler = null;

                        // stopCameraPreview() runs before the handler receives the result.
                        stopCameraPreview();
                        // A second posted result finds the field already null and is dropped.
                        if (tmpResultHandler != null) {
                            tmpResultHandler.handleResult(finalRawResult);
                        }
                    }
                });
            } else {
                // Requests exactly one more frame, so frames keep arriving only while each one
                // fails to decode.
                camera.setOneShotPreviewCallback(this);
            }
        } catch (RuntimeException e) {
            // A runtime failure is logged and no further one-shot callback is requested.
            Log.e("ZXingScannerView", e.toString(), e);
        }
    }

    /**
     * Passing null restores the default list ALL_FORMATS.
     */
    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
        // Rebuilds the reader so the new list applies from the next frame.
        initMultiFormatReader();
    }

    public void setResultHandler(ResultHandler resultHandler) {
        // Only stores the handler; resumeCameraPreview(ResultHandler) stores it and also resumes
        // the preview.
        this.resultHandler = resultHandler;
    }

    public static interface ResultHandler {
        public void handleResult(Result rawResult);
    }
}
