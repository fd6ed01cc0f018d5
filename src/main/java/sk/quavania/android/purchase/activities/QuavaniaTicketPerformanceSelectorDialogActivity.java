/*
 * Lets the user pick one performance of a ticket package and hands it back to the caller as the
 * activity result under "result". A single-performance package returns its first performance at
 * once, without any list being shown. Otherwise the screen shows the package header and a vertical
 * list, and tapping a row returns that row's performance. The circle button closes the screen
 * without a result. Callers start it with startForResult, and the package is read from saved state
 * or the intent.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.ViewIds;

import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.entities.simple.TicketPerformance;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;

public class QuavaniaTicketPerformanceSelectorDialogActivity extends PurchaseActivity {

	/**
	 * Ticket package we are processing
	 */
	TicketPackage ticketPackage;

	/**
	 * View holder for performance adapter
	 */
	private static class PerformanceViewHolder extends RecyclerView.ViewHolder {

		/**
		 * The holder looks up the row's views once at creation so binding only has to set data.
		 */
		View itemView;
		ImageView imageView;
		TextView nameView;
		TextView dateView;

		public PerformanceViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			imageView = (ImageView) itemView.findViewById(ViewIds.image);
			nameView = (TextView) itemView.findViewById(ViewIds.name);
			dateView = (TextView) itemView.findViewById(ViewIds.date);
		}
	}

	/**
	 * Performance adapter
	 */
	private class PerformanceAdapter extends RecyclerView.Adapter<PerformanceViewHolder> {

		@Override
		public int getItemCount() {
			// A null performance list counts as empty, giving zero rows.
			if (ticketPackage.getTicketPerformances() == null) {
				return 0;
			} else {
				return ticketPackage.getTicketPerformances().size();
			}
		}

		@Override
		public void onBindViewHolder(PerformanceViewHolder holder, int position) {
			// Final so the click listener captures this row's performance; the listener is
			// replaced on every bind, so a recycled row returns the item it currently shows.
			final TicketPerformance performance = ticketPackage.getTicketPerformances().get(position);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					returnPerformance(performance);
				}
			});
			PurchaseLibrary.getInstance().loadImage(performance.getImageUrl(), holder.imageView);
			holder.nameView.setText(performance.getName());
			holder.dateView.setText(performance.getDateFormatted());
		}

		@Override
		public PerformanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = getLayoutInflater().inflate(LayoutIds.performanceItem, parent, false);
			return new PerformanceViewHolder(view);
		}
	}

	private void returnPerformance(TicketPerformance performance) {
		Intent result = new Intent();
		// The caller reads the chosen performance under "result"; setting RESULT_OK before finish
		// delivers it to the caller's onActivityResult.
		result.putExtra("result", performance);
		setResult(RESULT_OK, result);
		finish();
	}

	private void handleSelection() {
		// Finishing without setResult leaves the caller with the default canceled result.
		if (ticketPackage == null) {
			Toast.makeText(getAppContext(), "Error. Can't proceed", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		if (ticketPackage.isSinglePerformance()) {
			// With a single performance the first entry is returned directly and no list layout is
			// set.
			returnPerformance(ticketPackage.getTicketPerformances().get(0));
		} else {
			showPerformanceList();
		}
	}

	private void showPerformanceList() {
		// The header views are filled from the package itself before the list adapter is attached.
		setContentView(LayoutIds.performanceSelectorDialog);
		ImageView imageView = (ImageView) findViewById(ViewIds.image);
		PurchaseLibrary.getInstance().loadImage(ticketPackage.getImageUrl(), imageView);
		((TextView) findViewById(ViewIds.name)).setText(ticketPackage.getName());
		((TextView) findViewById(ViewIds.date)).setText(ticketPackage.getDateFormatted());
		((TextView) findViewById(ViewIds.place)).setText(ticketPackage.getPlaceFormatted());

		RecyclerView recyclerView = (RecyclerView) findViewById(ViewIds.performancesList);
		PerformanceAdapter adapter = new PerformanceAdapter();
		// A vertical, non-reversed list, so performances appear in list order from the top.
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		recyclerView.setAdapter(adapter);
	}

	private void readTicketPackage(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			ticketPackage = savedInstanceState.getParcelable("ticketPackage");
		} else if (getIntent() != null && getIntent().getExtras() != null) {
			ticketPackage = getIntent().getExtras().getParcelable("ticketPackage");
		}
	}

	public static void startForResult(Activity fromActivity, TicketPackage ticketPackage, int resultRequestCode) {
		Intent intent = new Intent(fromActivity, QuavaniaTicketPerformanceSelectorDialogActivity.class);
		intent.putExtra("ticketPackage", ticketPackage);
		// The caller's request code comes back with the result so it can tell this dialog's answer
		// apart.
		fromActivity.startActivityForResult(intent, resultRequestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readTicketPackage(savedInstanceState);
		// The single-performance check runs before any UI is prepared, so in that case the
		// activity finishes without showing the info or the list.
		boolean skip = ticketPackage.isSinglePerformance();
		if (skip) {
			returnPerformance(ticketPackage.getTicketPerformances().get(0));
		} else {
			showInfo();
			// The circle button finishes without setting a result, which the caller sees as a
			// cancel.
			getCircleButton().setVisibility(View.VISIBLE);
			getCircleButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// handleSelection repeats the package checks and then builds the performance list.
			handleSelection();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the package lets readTicketPackage restore it after recreation.
		outState.putParcelable("ticketPackage", ticketPackage);
	}
}
