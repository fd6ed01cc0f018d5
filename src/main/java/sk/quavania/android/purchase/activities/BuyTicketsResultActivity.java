/*
 * Builds the screen from intent extras written by createIntent. The texts are made by replacing
 * placeholders in string resources, a flag shows or hides the turnstile note, and one close button
 * finishes the activity.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;

import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.android.purchase.entities.Ticketing.QuickbuyResponse;
import sk.quavania.library.ui.widget.TextView;

/**
 * Shows the reservation made by a purchase: its number, price and the email the tickets go to
 * once it is paid, with a note on the turnstile check when the performance has one.
 */
public class BuyTicketsResultActivity extends PurchaseActivity {

    /**
     * Packs the values under the same keys that onCreate reads. The response goes in as a
     * Parcelable extra and is read back with getParcelableExtra.
     */
    public static Intent createIntent(Activity activity, boolean turniketVerify, QuickbuyResponse response, String email) {
        Intent intent = new Intent(activity, BuyTicketsResultActivity.class);
        intent.putExtra("turniketVerify", turniketVerify);
        intent.putExtra("response", response);
        intent.putExtra("email", email);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The response extra is required, because the reservation text below dereferences it.
        QuickbuyResponse response = getIntent().getParcelableExtra("response");
        setContentView(LayoutIds.activityBuyTicketsResult);
        // The texts after the title replace {id}, {price} and {email}. For example, id 123, a
        // price printing as 25.5 and the symbol € give "123" and "25.5 €". A null currency leaves
        // "25.5 " with a trailing space, and String.valueOf turns an absent email into "null".
        setTitle(StringIds.purchaseResultTitle);
        ((TextView) findViewById(ViewIds.reservationText)).setText(getString(StringIds.purchaseResultReservation)
                .replace("{id}", String.valueOf(response.getId()))
                .replace("{price}", response.getPrice() + " " + (response.getCurrency() != null ? response.getCurrency().getSymbol() : "")));
        ((TextView) findViewById(ViewIds.emailText)).setText(getString(StringIds.purchaseResultEmail)
                .replace("{email}", String.valueOf(getIntent().getStringExtra("email"))));
        // The note is hidden when the flag extra is absent, since the flag then defaults to false.
        findViewById(ViewIds.turnstileStatus).setVisibility(getIntent().getBooleanExtra("turniketVerify", false) ? View.VISIBLE : View.GONE);
        getPrimaryButton().setText(StringIds.purchaseResultClose);
        getPrimaryButton().setVisibility(View.VISIBLE);
        // Closing only finishes the activity and sets no result here.
        getPrimaryButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
