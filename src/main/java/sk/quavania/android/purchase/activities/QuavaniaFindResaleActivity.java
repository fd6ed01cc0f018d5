/*
 * Looks up a ticket resale by number, either typed into a field or read by the scanner fragment,
 * and opens QuavaniaBuyTicketsResaleActivity with the result. Both input paths end in
 * requestResale, which puts the number into the URL template and queues a request tagged with code
 * 477. onResponse sends replies with that tag to ResaleResponseHandler. The lastResaleNr and
 * requestSent fields are shared by the scanner callbacks, the lifecycle methods and the handler:
 * they drop repeated scans and keep the scanner stopped while a request is pending. On success the
 * activity returns RESULT_OK and closes; on a not-found reply or a connection error it shows an
 * error and restarts scanning.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.scanner.ScannerFragment;
import app.scanner.ScannerListener;

import sk.quavania.android.purchase.app.ToolbarActivity;
import sk.quavania.android.purchase.entities.resale.TicketResaleWrapper;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.ui.widget.EditText;
import sk.quavania.library.utils.AppConfig;

public class QuavaniaFindResaleActivity extends ToolbarActivity implements ScannerListener {

    /**
     * The {resaleNr} placeholder is replaced as is in requestResale, so number 12345 is requested
     * at SERVER_URL + "ticketing/resale/12345".
     */
    private static final String RESALE_URL = AppConfig.SERVER_URL + "ticketing/resale/{resaleNr}";

    private ScannerFragment scannerFragment;
    private EditText resaleNrField;
    private View scannerView;
    private View progressView;
    /**
     * Holds the last number sent, so repeated scans of one code do not fire more lookups. It is
     * reset to null on a not-found reply or a connection error so the same code can be retried.
     */
    private String lastResaleNr;
    /**
     * Becomes true once a lookup is queued, and only an error reply clears it. onResume checks it,
     * so coming back to the screen during a request does not restart the scanner.
     */
    private boolean requestSent;
    private boolean resaleFound;

    private void initViews() {
        resaleNrField = findViewById(ViewIds.resale_number_input);
        findViewById(ViewIds.find_resale_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Typed input is trimmed, so " 123 " looks up "123".
                requestResale(resaleNrField.getText().toString().trim());
            }
        });
        scannerView = findViewById(ViewIds.scanner_container);
        progressView = findViewById(ViewIds.progress);
        progressView.setVisibility(View.GONE);
    }

    private void requestResale(String resaleNr) {
        // Recording the number here too covers the typed path, so a later scan of the same number
        // is ignored until an error resets it.
        lastResaleNr = resaleNr;
        String url = RESALE_URL;
        url = url.replace("{resaleNr}", resaleNr);
        makeRequest(new Request(url, 477, 1, TicketResaleWrapper.class));
        requestSent = true;
    }

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, QuavaniaFindResaleActivity.class), requestCode);
    }

    @Override
    public void onCodeScanned(String resaleNr) {
        // The scanner may report the same code more than once. Only a code that differs from the
        // last one sent starts a lookup: scanning "A1" twice sends one request, and then "B2"
        // sends another.
        if (lastResaleNr == null || !lastResaleNr.equals(resaleNr)) {
            lastResaleNr = resaleNr;
            // Scanning stops and the progress view replaces the scanner before the request is
            // made, so no further codes arrive while the reply is pending.
            scannerFragment.stopScanning();
            scannerView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            requestResale(resaleNr);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_find_resale);
        initViews();
        initScanner();
    }

    private void initScanner() {
        if (ScannerFragment.isAvailable()) {
            // After recreation the fragment manager may already hold the scanner under this tag,
            // so it is reused rather than added a second time. The listener is set in both cases
            // because the new activity instance must receive the callbacks.
            scannerFragment = (ScannerFragment) getSupportFragmentManager().findFragmentByTag("ScannerZXingFragment");
            if (scannerFragment == null) {
                scannerFragment = new ScannerFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(ViewIds.scanner_container, scannerFragment, "ScannerZXingFragment");
                transaction.commitAllowingStateLoss();
            }
            scannerFragment.setListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerFragment.stopScanning();
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        // Only replies to the request tagged 477 in requestResale reach the handler; every reply
        // also goes to the superclass first.
        if (response.getRequest().getCode() == 477) {
            new ResaleResponseHandler(response).process();
        }
    }

    @Override
    public void onScanStarted() {
    }

    @Override
    public void onScanTimeout() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning resumes only when no lookup is pending.
        if (!requestSent) {
            scannerFragment.startScanning();
        }
    }

    private class ResaleResponseHandler extends RequestQueue.EmptyResponseProcessor {

        public ResaleResponseHandler(Response response) {
            super(response);
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            super.onSuccess(responseObject);
            resaleFound = true;
            TicketResaleWrapper resaleWrapper = (TicketResaleWrapper) responseObject.getReturnedObject();
            // The whole wrapper is passed together with the first entry of its resale list.
            QuavaniaBuyTicketsResaleActivity.startWithResale(QuavaniaFindResaleActivity.this, resaleWrapper,
                    resaleWrapper.getResales().get(0));
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected boolean isHandled(int responseCode) {
            // Clearing lastResaleNr and requestSent lets the same number be scanned or submitted
            // again after the error.
            lastResaleNr = null;
            requestSent = false;
            showErrorResources(StringIds.error_title, StringIds.resale_not_found);
            scannerView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            scannerFragment.startScanning();
            return true;
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            // Hides the progress view once the handler has finished with the reply.
            progressView.setVisibility(View.GONE);
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            lastResaleNr = null;
            requestSent = false;
            showErrorResources(StringIds.error_title, StringIds.connection_error);
            scannerView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            scannerFragment.startScanning();
        }
    }
}
