/*
 * Shows an email address for the user to confirm and returns RESULT_OK on confirm or
 * RESULT_CANCELED on cancel to the fragment that called start. The address comes from saved state
 * first, then from the intent extra, and is written back on each state save. Without an address an
 * info layout is shown instead, and its circle button closes the screen without setting a result.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;

import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.android.purchase.app.PurchaseFragment;
import sk.quavania.library.ui.widget.TextView;

public class BuyTicketsConfirmEmailDialogActivity extends PurchaseActivity {

    /**
     * Stays null when neither saved state nor the intent has an address, and a null value selects
     * the info layout.
     */
    String email;

    public static void start(PurchaseFragment fragment, int request, String email) {
        Intent intent = new Intent(fragment.getActivity(), BuyTicketsConfirmEmailDialogActivity.class);
        intent.putExtra("email", email);
        fragment.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("email")) {
            email = savedInstanceState.getString("email");
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            email = getIntent().getExtras().getString("email");
        }

        if (email == null) {
            setContentView(LayoutIds.dialogInfo);
            findViewById(ViewIds.progressBar).setVisibility(View.GONE);
            getCircleButton().setVisibility(View.VISIBLE);
            getCircleButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // No setResult call, so the caller gets Android's default RESULT_CANCELED.
                    finish();
                }
            });
        } else {
            setContentView(LayoutIds.dialogConfirmEmail);
            TextView emailTextView = (TextView) findViewById(ViewIds.emailText);
            // The trailing newline leaves an empty line below the address.
            emailTextView.setText(email + "\n");
            Button primaryButton = getPrimaryButton();
            primaryButton.setText(StringIds.emailConfirmButton);
            primaryButton.setVisibility(View.VISIBLE);
            primaryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            Button secondaryButton = getSecondaryButton();
            secondaryButton.setText(StringIds.emailCancelButton);
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("email", email);
    }
}
