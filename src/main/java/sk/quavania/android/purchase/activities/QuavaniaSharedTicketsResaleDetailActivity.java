/*
 * onCreate reads the resale from the launching intent into a field, which both the screen setup
 * and the share button use. The resale number reaches the user three ways: as text, as a QR image,
 * and as plain text sent through the system chooser.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.purchase.core.LayoutIds;
import app.purchase.core.ViewIds;

import sk.quavania.android.R;
import sk.quavania.android.purchase.app.PurchaseUtils;
import sk.quavania.android.purchase.app.ToolbarActivity;
import sk.quavania.android.purchase.entities.resale.Resale;
import sk.quavania.android.purchase.entities.resale.TicketResaleWrapper;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;

/**
 * Hands a resale to a buyer: shows its number and the number as a QR code, which
 * QuavaniaFindResaleActivity scans, and shares the number as text.
 */
public class QuavaniaSharedTicketsResaleDetailActivity extends ToolbarActivity {

	/**
	 * Set in onCreate; shareResaleNumber needs it to be non-null.
	 */
	private Resale resale;

	private void shareResaleNumber() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// replace swaps every {number} in the share text for the resale number.
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.resale_share_text).replace("{number}", resale.getResaleNumber()));
		// The chooser lets the user pick the receiving app and is titled with resale_share.
		startActivity(Intent.createChooser(intent, getString(R.string.resale_share)));
	}

	public static void start(ToolbarActivity fromActivity, TicketResaleWrapper ticketResaleWrapper, Resale resale, int requestCode) {
		Intent intent = new Intent(fromActivity, QuavaniaSharedTicketsResaleDetailActivity.class);
		intent.putExtra("ticketResaleWrapper", ticketResaleWrapper);
		intent.putExtra("resale", resale);
		// Because the activity is started for a result, the caller gets onActivityResult when it
		// closes. No result is set here, so the code it receives is RESULT_CANCELED.
		fromActivity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resale = getIntent().getParcelableExtra("resale");
		setContentView(LayoutIds.sharedTicketsResaleDetailActivity);

		((TextView) findViewById(ViewIds.sharedResaleNumber)).setText(resale.getResaleNumber());
		// Encodes the same number string that the text view above shows.
		PurchaseUtils.showQrCode((ImageView) findViewById(ViewIds.sharedResaleQr), resale.getResaleNumber(), 480, true);
		findViewById(ViewIds.sharedResaleShareButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareResaleNumber();
			}
		});
	}
}
