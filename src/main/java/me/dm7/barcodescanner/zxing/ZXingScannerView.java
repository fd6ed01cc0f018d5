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
    private b_2 x;
    private List<BarcodeFormat> w;
    private MultiFormatReader v;

    /**
     * Used while no format list is set, including after setFormats(null). The list is public and
     * mutable.
     */
    public static final List<BarcodeFormat> y = new ArrayList<>();

    static {
        y.add(BarcodeFormat.AZTEC);
        y.add(BarcodeFormat.CODABAR);
        y.add(BarcodeFormat.CODE_39);
        y.add(BarcodeFormat.CODE_93);
        y.add(BarcodeFormat.CODE_128);
        y.add(BarcodeFormat.DATA_MATRIX);
        y.add(BarcodeFormat.EAN_8);
        y.add(BarcodeFormat.EAN_13);
        y.add(BarcodeFormat.ITF);
        y.add(BarcodeFormat.MAXICODE);
        y.add(BarcodeFormat.PDF_417);
        y.add(BarcodeFormat.QR_CODE);
        y.add(BarcodeFormat.RSS_14);
        y.add(BarcodeFormat.RSS_EXPANDED);
        y.add(BarcodeFormat.UPC_A);
        y.add(BarcodeFormat.UPC_E);
        y.add(BarcodeFormat.UPC_EAN_EXTENSION);
    }

    public ZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        m();
    }

    /**
     * Builds a new reader with the current formats. setFormats calls this again so changes take
     * effect.
     */
    private void m(){
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());
        v = new MultiFormatReader();
        v.setHints(hints);

    }

    public Collection<BarcodeFormat> getFormats() {
        if(w == null) {
            return y;
        }
        return w;
    }

    /**
     * Returns null when getFramingRectInPreview gives no rect or the source cannot be built. The source is cropped to
     * the rect.
     */
    public PlanarYUVLuminanceSource l(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview(width, height);
        if(rect == null) {
            return null;
        }
        PlanarYUVLuminanceSource source = null;
        try {
            source = new PlanarYUVLuminanceSource(data, width, height, rect.left,
              rect.top, rect.width(), rect.height(), false);
        } catch(Exception e) {}
        return source;
    }

    /**
     * Sets the handler again and calls resumeCameraPreview().
     */
    public void n(b_2 resultHandler) {
        this.x = resultHandler;
        resumeCameraPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // With no handler, delivery is off and the frame is dropped without requesting another.
        if (x == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            int width = size.width;
            int height = size.height;

            int rotationCount = getRotationCount();
            // Rotation counts 1 and 3 swap the dimensions, so a 1280x720 preview is decoded as
            // 720x1280.
            if(rotationCount == 1 || rotationCount == 3) {
                int tmp = width;
                width = height;
                height = tmp;
            }

            data = getRotatedData(data, camera);

            LuminanceSource source = l(data, width, height);
            Result rawResult = null;
            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    // These failures leave rawResult null. reset runs in every case so no reader
                    // state carries into the next attempt.
                    rawResult = v.decodeWithState(bitmap);
                } catch (ReaderException | NullPointerException | ArrayIndexOutOfBoundsException e) {
                    // continue
                } finally {
                    v.reset();
                }

                if (rawResult == null) {
                    // A second attempt uses the source from invert(), made only when the first found
                    // nothing. Only NotFoundException is caught here.
                    LuminanceSource invertedSource = source.invert();
                    BinaryBitmap invertedBitmap = new BinaryBitmap(new HybridBinarizer(invertedSource));
                    try {
                        rawResult = v.decodeWithState(invertedBitmap);
                    } catch (NotFoundException e) {
                        // continue
                    } finally {
                        v.reset();
                    }
                }
            }

            final Result finalRawResult = rawResult;

            if (finalRawResult != null) {
                // The result is delivered on the main thread, not the preview callback thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        // Set the result handler to null to discard subsequent calls to
                        // onPreviewFrame.
                        b_2 tmpResultHandler = x;
                        x = null;

                        // stopCameraPreview() runs before the handler receives the result.
                        stopCameraPreview();
                        if (tmpResultHandler != null) {
                            tmpResultHandler.d(finalRawResult);
                        }
                    }
                });
            } else {
                // With no result, another single frame is requested. With a result, no further
                // frame is requested here.
                camera.setOneShotPreviewCallback(this);
            }
        } catch (RuntimeException e) {
            Log.e("ZXingScannerView", e.toString(), e);
        }
    }

    /**
     * Passing null restores the default list y.
     */
    public void setFormats(List<BarcodeFormat> formats) {
        this.w = formats;
        m();
    }

    public void setResultHandler(b_2 resultHandler) {
        this.x = resultHandler;
    }

    /**
     * Receives each decoded result on the main thread.
     */
    public static interface b_2 {
        public void d(Result rawResult);
    }
}
