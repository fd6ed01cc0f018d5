/*
 * Runs the browser payment hand-off as two steps that hang on one flag kept across recreation. The
 * first onResume opens the payment URL, and the next onResume, when the user comes back, starts
 * the intent the caller passed in.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.purchase.core.LayoutIds;

import sk.quavania.android.purchase.app.PurchaseActivity;

/**
 * Opens the payment page in the browser; when the user comes back, shows the result screen and
 * returns RESULT_OK to the caller.
 */
public class BuyTicketsOpenBrowserForPayActivity extends PurchaseActivity {

    /**
     * False until the browser has been launched. It is saved in the instance state so that a
     * recreated activity does not open the payment page a second time.
     */
    private boolean browserOpened;

    public static void start(Activity activity, String urlToPay, Intent resultIntent, int requestCode) {
        Intent intent = new Intent(activity, BuyTicketsOpenBrowserForPayActivity.class);
        intent.putExtra("urlToPay", urlToPay);
        intent.putExtra("resultIntent", resultIntent);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.loading);
        // On a fresh start there is no saved state, so the flag is false.
        browserOpened = savedInstanceState != null && savedInstanceState.getBoolean("browserOpened");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("browserOpened", browserOpened);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!browserOpened) {
            // The flag is set before the launch, so the resume after the user's return takes the
            // else branch.
            browserOpened = true;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("urlToPay"))));
        } else {
            // This branch runs on any resume after the launch, whatever happened in the browser.
            startActivity((Intent) getIntent().getParcelableExtra("resultIntent"));
            setResult(RESULT_OK);
            finish();
        }
    }
}
