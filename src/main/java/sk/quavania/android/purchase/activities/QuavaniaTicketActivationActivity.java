/*
 * start packs a package and an optional performance into the intent. onCreate resolves the
 * performance, uses its name as the screen title and fills the barcode container. The fragments
 * are committed together in one transaction and tagged by seat id.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.purchase.core.LayoutIds;
import app.purchase.core.ViewIds;
import app.ticket.barcode.TicketBarcodeFragment;

import sk.quavania.android.purchase.app.ToolbarActivity;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.entities.simple.TicketPerformance;
import sk.quavania.android.purchase.entities.simple.TicketSeat;

/**
 * Shows the barcode of every seat of one performance of a package, one TicketBarcodeFragment per
 * seat. Without a given performance the package's first one is shown.
 */
public class QuavaniaTicketActivationActivity extends ToolbarActivity {

	/**
	 * When the performance extra is null, this falls back to index 0 of the package's
	 * performances. That needs the package extra and a non-empty list, or it throws.
	 */
	private TicketPerformance readPerformance() {
		TicketPerformance performance = getIntent().getParcelableExtra("ticketPerformance");
		if (performance == null) {
			TicketPackage ticketPackage = getIntent().getParcelableExtra("ticketPackage");
			performance = ticketPackage.getTicketPerformances().get(0);
		}
		return performance;
	}

	private void addBarcodeFragments(TicketPerformance performance) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (TicketSeat seat : performance.getTicketSeats()) {
			Bundle args = new Bundle();
			args.putParcelable("seat", seat);
			// The barcode type travels as its enum ordinal, an int that depends on the declaration
			// order of that enum.
			args.putInt("barcodeType", seat.getBarcodeType().ordinal());
			TicketBarcodeFragment fragment = new TicketBarcodeFragment();
			fragment.setArguments(args);
			// Tags take the form ticketBarcode_42 for seat id 42, so a seat's fragment can be
			// found with findFragmentByTag.
			transaction.add(ViewIds.barcodesContainer, fragment, "ticketBarcode_" + seat.getId());
		}
		// commit is asynchronous, so the fragments appear once the transaction runs.
		transaction.commit();
	}

	public static void start(Activity activity, TicketPackage ticketPackage) {
		// Passes a null performance, which makes readPerformance use the package's first one.
		start(activity, ticketPackage, null);
	}

	public static void start(Activity activity, TicketPackage ticketPackage, TicketPerformance performance) {
		Intent intent = new Intent(activity, QuavaniaTicketActivationActivity.class);
		intent.putExtra("ticketPackage", ticketPackage);
		// A null performance is stored as a null extra, which getParcelableExtra later returns as
		// null.
		intent.putExtra("ticketPerformance", performance);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.ticketActivationActivity);
		TicketPerformance performance = readPerformance();
		setTitle(performance.getName());
		// Restored fragments keep their own state, so they are added only on a fresh start.
		if (savedInstanceState == null) {
			addBarcodeFragments(performance);
		}
	}
}
