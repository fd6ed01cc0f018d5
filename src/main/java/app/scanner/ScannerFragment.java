/*
 * Runs a camera barcode scanner that reports to a ScannerListener. On each resume it checks camera
 * permission. If granted, it goes on to updateScannerState and startScanning. If not, it shows
 * either a dialog that then requests the permission with code 61, or, once asking is already
 * recorded, the permission-denied view. startScanning makes this fragment the result handler and
 * posts a 30 s timeout; handleResult cancels the timeout and forwards the decoded text, and
 * onPause stops the camera.
 */
package app.scanner;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.zxing.Result;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import sk.quavania.android.purchase.app.PurchaseUtils;
import sk.quavania.library.ui.dialog.ErrorDialog;

public class ScannerFragment extends ScannerBaseFragment implements ZXingScannerView.ResultHandler {

    /**
     * Set in onContentReady; startScanning returns early while it is still null.
     */
    ZXingScannerView scannerView;
    /**
     * Posts and cancels timeoutRunnable; both calls go through this one instance, so
     * removeCallbacks matches what postDelayed queued.
     */
    private Handler handler = new Handler();
    private View permissionDeniedView;
    private View noCameraView;
    /**
     * True from a startScanning until the next stopScanning; it decides whether the camera is
     * started afresh or only its preview is resumed.
     */
    boolean scanning;

    /**
     * Posted 30 s after each startScanning. Removed when a code is scanned or scanning stops.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The listener is held weakly and may be gone by the time the timeout fires.
            if (getListener() != null) {
                getListener().onScanTimeout();
            }
        }
    };

    /**
     * Branches on the stored askedCameraPermission flag: the first time without permission a
     * dialog explains and then requests it, later times show the denied view.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //check if permission was denied to show error message
            if (hasAskedCameraPermission()) {
                // The dialog and request were already shown once, so the denied view is shown
                // instead; the settings button wired in onContentReady opens the app settings.
                permissionDeniedView.setVisibility(View.VISIBLE);
            } else {
                ErrorDialog dialog = new ErrorDialog();
                dialog.setTitle(getContext(), StringIds.camera_permission_title);
                dialog.setMessage(getContext(), StringIds.camera_permission_message);
                dialog.setErrorDialogListener(new ErrorDialog.ErrorDialogListener() {
                    @Override
                    public void onErrorDialogDismiss() {
                        // Request code 61 must match the code checked in
                        // onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 61);
                        // Recording the flag here makes the next resume without a grant show the
                        // denied view instead of this dialog again.
                        markCameraPermissionAsked();
                    }
                });
                dialog.show(getChildFragmentManager());
            }
        } else {
            updateScannerState();
        }
    }

    private SharedPreferences getPermissionPrefs() {
        // Private preferences file named "permissions"; the only key this class uses in it is
        // askedCameraPermission.
        return getContext().getSharedPreferences("permissions", Context.MODE_PRIVATE);
    }

    /**
     * Reached only once permission is granted: hides the denied view, toggles the no-camera view
     * from hasBackCamera, and starts scanning only if a listener is set.
     */
    private void updateScannerState() {
        permissionDeniedView.setVisibility(View.GONE);
        if (!hasBackCamera()) {
            noCameraView.setVisibility(View.VISIBLE);
        } else {
            noCameraView.setVisibility(View.GONE);
        }
        if (getListener() != null) {
            startScanning();
        }
    }

    private boolean hasAskedCameraPermission() {
        if (getPermissionPrefs().contains("askedCameraPermission")) {
            return getPermissionPrefs().getBoolean("askedCameraPermission", false);
        } else {
            return false;
        }
    }

    private void markCameraPermissionAsked() {
        // commit writes the flag synchronously on the calling thread.
        getPermissionPrefs().edit().putBoolean("askedCameraPermission", true).commit();
    }


    @Override
    public void handleResult(Result result) {
        final String TAG = "ScannerZXingFragment";
        Log.v(TAG, result.getText()); // Prints scan results
        Log.v(TAG, result.getBarcodeFormat().toString());


        // Cancels the pending timeout so onScanTimeout does not fire after a successful scan; the
        // view has already stopped its preview and cleared its handler, so another scan needs
        // startScanning again.
        handler.removeCallbacks(timeoutRunnable);
        if (getListener() != null) {
            getListener().onCodeScanned(result.getText());
        }
    }

    @Override
    protected void onContentReady(Bundle bundle) {
        super.onContentReady(bundle);
        setContentLayout(LayoutIds.fragment_scanner);
        scannerView = (ZXingScannerView) findContainerView(ViewIds.scanner_view);
        // Must run after the cast above, since autofocus is set on the scanner view found in the
        // new layout.
        scannerView.setAutoFocus(true);
        noCameraView = findContainerView(ViewIds.no_camera_view);
        permissionDeniedView = findContainerView(ViewIds.permission_denied_view);
        findContainerView(ViewIds.open_settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(PurchaseUtils.createAppSettingsIntent(getContext()));
            }
        });

        Log.i("ScannerZXingFragment", "onCreateLayout: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera and cancels the timeout; onResume checks permission again and
        // restarts scanning.
        stopScanning();
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 61) { //camera permission
            // An empty result array, as for an interrupted request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateScannerState();
            } else {
                permissionDeniedView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkCameraPermission();
    }

    /**
     * Makes this fragment the result handler again before starting, since the view clears its
     * handler after each delivered result.
     */
    public void startScanning() {
        Log.i("ScannerZXingFragment", "startScanning: ");
        if (scannerView == null) {
           return;
        }
        scannerView.setResultHandler(this);
        // The first start calls startCamera(). Starts while already scanning call resumeCameraPreview(this) instead.
        if (!scanning) {
            scannerView.startCamera();
        } else {
            scannerView.resumeCameraPreview(this);
        }
        if (getListener() != null) {
            getListener().onScanStarted();
        }
        // The timeout is counted from this call, so each start gives the user a fresh 30000 ms.
        handler.postDelayed(timeoutRunnable, 30000);
        scanning = true;
        Log.i("ScannerZXingFragment", "startScanning: done");
    }

    /**
     * Clearing scanning makes the next startScanning call startCamera rather than
     * resumeCameraPreview.
     */
    public void stopScanning() {
        handler.removeCallbacks(timeoutRunnable);
        scannerView.stopCamera();
        scanning = false;
    }

    public static boolean isAvailable() {
        return true;
    }

    public  boolean hasBackCamera() {
        return true;
    }
}
