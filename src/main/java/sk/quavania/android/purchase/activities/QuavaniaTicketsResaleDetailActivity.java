/*
 * Shows one ticket resale: its tickets, price breakdown with fees, payout method, and actions to
 * cancel it or open a sharing screen. It starts either with the wrapper and resale already loaded
 * (startWithResale) or with only a resale number (startByNumber). With only a number, refresh
 * shows a loading layout and fetches the resale, and onResponse routes replies by request code to
 * FetchResaleTask or CancelResaleTask. Once a resale is available, refresh builds a
 * TicketsResaleBundle, sets the detail layout and fills its views in a fixed order. Cancelling
 * goes through a confirmation dialog; on success it returns RESULT_OK and finishes.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.purchase.core.DrawableIds2;
import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;

import sk.quavania.android.purchase.app.ToolbarActivity;
import sk.quavania.android.purchase.entities.resale.Resale;
import sk.quavania.android.purchase.entities.resale.TicketInResale;
import sk.quavania.android.purchase.entities.resale.TicketResaleWrapper;
import sk.quavania.android.purchase.entities.resale.TicketsResaleBundle;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.ui.dialog.ConfirmDialog;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.AppConfig;

public class QuavaniaTicketsResaleDetailActivity extends ToolbarActivity {

	/**
	 * Parent package
	 */
	private TicketResaleWrapper ticketResaleWrapper;

	/**
	 * Resale with tickets
	 */
	private Resale resale;

	/**
	 * Resale number, used when started only by number
	 */
	private String resaleNumber;

	/**
	 * Did we request resale?
	 */
	private boolean resaleRequested;

	/**
	 * Set once the resale request has finished
	 */
	private boolean resaleFailed;

	/**
	 * Bundle with tickets
	 */
	private TicketsResaleBundle ticketsBundle;

	/**
	 * View holding resale number
	 */
	private TextView resaleNumberView;

	/**
	 * View holding tickets count
	 */
	private TextView ticketsCountView;

	/**
	 * Container for ticket rows
	 */
	private ViewGroup ticketsContainer;

	/**
	 * View holding total for resale
	 */
	private TextView priceForTicketsView;

	/**
	 * Fee paid to organiser
	 */
	private TextView organiserFeeView;

	/**
	 * Info about fee paid to organiser
	 */
	private TextView organiserInfoView;

	/**
	 * Platform fee
	 */
	private TextView tpFeeView;

	/**
	 * Info about platform fee
	 */
	private TextView tpInfoView;

	/**
	 * Money should be paid to seller
	 */
	private TextView priceSellerView;

	/**
	 * Show this when payment for seller is in cash
	 */
	private View directPaymentView;

	/**
	 * View of iban section
	 */
	private View ibanSectionView;

	/**
	 * View of swift section
	 */
	private View swiftSectionView;

	/**
	 * Show iban
	 */
	private TextView ibanView;

	/**
	 * Show SWIFT
	 */
	private TextView swiftView;

	/**
	 * Cancel request code
	 */
	private static final int cancelRequestCode = 733;

	/**
	 * Get resale
	 */
	private static final int getResaleRequestCode = 477;

	/**
	 * Url to fetch resale by its number
	 */
	private static final String resaleByNumberUrl = AppConfig.BASE_URL + "ticketing/resale/{resaleNr}";

	/**
	 * Url to cancel resale
	 */
	private static final String resaleByIdUrl = AppConfig.BASE_URL + "ticketing/resale/{resaleId}";

	/**
	 * Build bundle of selected tickets
	 */
	private void buildTicketsBundle() {
		// refresh calls this only once resale is set, and the show methods after it read
		// ticketsBundle.
		if (ticketResaleWrapper != null && resale != null) {
			// The bundle starts from the wrapper, and then this resale's tickets and private flag
			// are set, so it describes exactly this resale.
			ticketsBundle = new TicketsResaleBundle(ticketResaleWrapper);
			ticketsBundle.setTickets(resale.getTickets());
			ticketsBundle.setPrivateResale(resale.isPrivate());
		}
	}

	/**
	 * Holds data for request to fetch resale
	 */
	private class FetchResaleTask extends RequestQueue.EmptyResponseProcessor {

		public FetchResaleTask(Response r) {
			super(r);
		}

		@Override
		protected void onFinished() {
			super.onFinished();
			resaleFailed = true;
		}

		@Override
		protected boolean isHandled(int errorCode) {
			// Every error code is reported as handled: the error is shown and the activity
			// finishes, because nothing can be displayed without the resale.
			showErrorResourcesWithFinish(StringIds.errorTitle, StringIds.resaleLoadError, true);
			return true;
		}

		@Override
		protected void onSuccess(ResponseObject response) {
			super.onSuccess(response);
			ticketResaleWrapper = (TicketResaleWrapper) response.getReturnedObject();
			// Takes the first resale of the returned wrapper; the following refresh then sees a
			// resale and draws the detail layout.
			resale = ticketResaleWrapper.getResales().get(0);
			refresh();
		}
	}

	/**
	 * Holds data for cancel request
	 */
	private class CancelResaleTask extends RequestQueue.EmptyResponseProcessor {

		public CancelResaleTask(Response r) {
			super(r);
		}

		@Override
		protected boolean isHandled(int errorCode) {
			// A failed cancel only shows a message, and the activity stays open so the user can
			// try again.
			showErrorResources(StringIds.errorTitle, StringIds.cancelResaleError);
			return true;
		}

		@Override
		protected void onSuccess(ResponseObject response) {
			super.onSuccess(response);
			showInfoToast(StringIds.resaleCancelled);
			// The caller started this activity for a result and receives RESULT_OK after a
			// cancellation.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Show cancel confirmation dialog
	 */
	private void showCancelConfirm() {
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle(this, StringIds.cancelResaleTitle);
		dialog.setMessage(this, StringIds.cancelResaleMessage);
		dialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				cancelResale();
			}

			// Dismissing the dialog leaves the resale untouched.
			@Override
			public void onCancel() {

			}
		});
		dialog.show(getSupportFragmentManager());
	}

	private void bindViews() {
		resaleNumberView = (TextView) findViewById(ViewIds.resaleNumber);
		ticketsCountView = (TextView) findViewById(ViewIds.ticketsCount);
		ticketsContainer = (ViewGroup) findViewById(ViewIds.ticketsContainer);
		priceForTicketsView = (TextView) findViewById(ViewIds.priceForTickets);
		organiserFeeView = (TextView) findViewById(ViewIds.organiserFee);
		organiserInfoView = (TextView) findViewById(ViewIds.organiserInfo);
		tpFeeView = (TextView) findViewById(ViewIds.tpFee);
		tpInfoView = (TextView) findViewById(ViewIds.tpInfo);
		priceSellerView = (TextView) findViewById(ViewIds.priceSeller);
		directPaymentView = findViewById(ViewIds.directPayment);
		ibanSectionView = findViewById(ViewIds.ibanSection);
		swiftSectionView = findViewById(ViewIds.swiftSection);
		TextView payoutText = (TextView) findViewById(ViewIds.payoutText);
		ibanView = (TextView) findViewById(ViewIds.iban);
		swiftView = (TextView) findViewById(ViewIds.swift);
		findViewById(ViewIds.shareButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 973 is the request code onActivityResult checks; an OK result there calls
				// onContentReady.
				QuavaniaSharedTicketsResaleDetailActivity.start(QuavaniaTicketsResaleDetailActivity.this, ticketResaleWrapper, resale, 973);
			}
		});
	}

	private void showFeeInfo() {
		resaleNumberView.setText(resale.getResaleNumber());
		// The info text and its label are only ever made visible here, so their hidden state comes
		// from the freshly set layout.
		if (ticketsBundle.isFeeOrganiserSeller()) {
			organiserInfoView.setText(ticketsBundle.getOrganiserInfo(this));
			organiserInfoView.setVisibility(View.VISIBLE);
			findViewById(ViewIds.organiserInfoLabel).setVisibility(View.VISIBLE);
		}
		if (ticketsBundle.isFeeTpSeller()) {
			tpInfoView.setText(ticketsBundle.getTpInfo(this));
			tpInfoView.setVisibility(View.VISIBLE);
			findViewById(ViewIds.tpInfoLabel).setVisibility(View.VISIBLE);
		}
	}

	private View createTicketRow(TicketInResale ticket, ViewGroup parent) {
		View row = getLayoutInflater().inflate(LayoutIds.resaleTicketRow, parent, false);
		TextView sectorView = (TextView) row.findViewById(ViewIds.sector);
		sectorView.setText(ticket.getSector());
		if (ticket.getRow() != null) {
			TextView rowView = (TextView) row.findViewById(ViewIds.row);
			// append keeps the text the layout already holds in the view and adds the value after
			// it; the seat gets its side after a space, e.g. seat "12" with side "L" gives "12 L".
			rowView.append(ticket.getRow());
		}
		if (ticket.getSeat() != null) {
			TextView seatNumberView = (TextView) row.findViewById(ViewIds.seat);
			seatNumberView.append(ticket.getSeat() + ((ticket.getLeftRight() != null) ? " " + ticket.getLeftRight() : ""));
		}
		TextView priceView = (TextView) row.findViewById(ViewIds.price);
		// The price is followed by the currency symbol from the wrapper's params, e.g. 25 and "€"
		// give "25 €".
		priceView.setText(ticket.getPrice() + " " + ticketsBundle.getTicketResaleWrapper().getParams().getCurrencySymbol());
		return row;
	}

	private void showTickets() {
		// Fills the {ticketsCount} placeholder of the string resource with the ticket count, e.g.
		// three tickets give "3".
		CharSequence countText = TextUtils.replace(getText(StringIds.resaleTicketsCount), new String[]{"{ticketsCount}"}, new String[]{String.valueOf(resale.getTickets().size())});
		ticketsCountView.setText(countText);
		// Clears the container first so repeated calls do not duplicate rows; a divider goes
		// before the first row and after each row, so n tickets give n + 1 dividers.
		ticketsContainer.removeAllViews();
		getLayoutInflater().inflate(LayoutIds.divider, ticketsContainer, true);
		for (TicketInResale aTicket : resale.getTickets()) {
			View row = createTicketRow(aTicket, ticketsContainer);
			// The tag keeps the ticket with its row so the row can be mapped back to its data.
			row.setTag(aTicket);
			ticketsContainer.addView(row);
			getLayoutInflater().inflate(LayoutIds.divider, ticketsContainer, true);
		}
	}

	/**
	 * Read state from saved instance or from intent extras
	 */
	private void readState(Bundle savedInstanceState) {
		// Saved state takes precedence. resaleNumber is saved too, so a pending fetch can be
		// repeated after recreation.
		if (savedInstanceState != null) {
			ticketResaleWrapper = savedInstanceState.getParcelable("ticketResaleWrapper");
			resale = savedInstanceState.getParcelable("resale");
			resaleNumber = savedInstanceState.getString("resaleNumber");
		} else if (getIntent() != null && getIntent().getExtras() != null) {
			ticketResaleWrapper = getIntent().getExtras().getParcelable("ticketResaleWrapper");
			resale = getIntent().getExtras().getParcelable("resale");
			resaleNumber = getIntent().getExtras().getString("resaleNumber");
		}
	}

	private void showPayoutDetails() {
		// Only the Account type shows the IBAN and SWIFT sections; any other type shows the direct
		// payment view instead.
		if (resale.getMoneyBackType() == Resale.MoneyBackType.Account) {
			ibanSectionView.setVisibility(View.VISIBLE);
			swiftSectionView.setVisibility(View.VISIBLE);
			directPaymentView.setVisibility(View.GONE);
			ibanView.setText(resale.getMoneyBackIBAN());
			swiftView.setText(resale.getMoneyBackSWIFT());
		} else {
			directPaymentView.setVisibility(View.VISIBLE);
			ibanSectionView.setVisibility(View.GONE);
			swiftSectionView.setVisibility(View.GONE);
		}
	}

	private void showPriceBreakdown() {
		priceForTicketsView.setText(ticketsBundle.getPriceForTicketsFormatted());
		organiserFeeView.setText(ticketsBundle.getFeeOrganiserSellerFormatted());
		tpFeeView.setText(ticketsBundle.getFeeTpSellerFormatted());
		priceSellerView.setText(ticketsBundle.getPriceSellerFormatted());
	}

	private void cancelResale() {
		// Cancelling addresses the resale by its id rather than its number.
		String url = resaleByIdUrl.replace("{resaleId}", String.valueOf(resale.getId()));
		Request r = new Request(url, cancelRequestCode, 3, String.class);
		makeRequest(r);
		findViewById(ViewIds.progress).setVisibility(View.VISIBLE);
	}

	private void refresh() {
		// refresh has two states: with no resale it shows the loading layout and starts one fetch;
		// with a resale it draws the full detail. It is called from onCreate and again from
		// FetchResaleTask.onSuccess.
		if (resale == null) {
			if (!resaleRequested) {
				setContentView(LayoutIds.loading);
				String url = resaleByNumberUrl.replace("{resaleNr}", resaleNumber);
				Request r = new Request(url, getResaleRequestCode, 1, TicketResaleWrapper.class);
				makeRequest(r);
				resaleRequested = true;
			}
		} else {
			// The bundle must exist and the layout must be set and bound before the show methods
			// run, since they use the bundle and the bound views.
			buildTicketsBundle();
			setContentView(LayoutIds.ticketsResaleDetailActivity);
			bindViews();
			showTickets();
			showFeeInfo();
			showPriceBreakdown();
			showPayoutDetails();
		}
	}

	/**
	 * Start only by resale number
	 */
	public static void startByNumber(ToolbarActivity fromActivity, String resaleNumber, int requestCode) {
		Intent intent = new Intent(fromActivity, QuavaniaTicketsResaleDetailActivity.class);
		intent.putExtra("resaleNumber", resaleNumber);
		// Only the number is passed, so readState leaves resale null and refresh fetches it.
		fromActivity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Start with resale
	 */
	public static void startWithResale(ToolbarActivity fromActivity, TicketResaleWrapper ticketResaleWrapper, Resale resale, int requestCode) {
		Intent intent = new Intent(fromActivity, QuavaniaTicketsResaleDetailActivity.class);
		intent.putExtra("ticketResaleWrapper", ticketResaleWrapper);
		intent.putExtra("resale", resale);
		fromActivity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent extras) {
		super.onActivityResult(requestCode, resultCode, extras);
		if (requestCode == 973 && resultCode == RESULT_OK) {
			onContentReady();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readState(savedInstanceState);
		refresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu holds the cancel action handled in onOptionsItemSelected.
		getMenuInflater().inflate(DrawableIds2.resaleDetailMenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ViewIds.actionCancelResale) {
			showCancelConfirm();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResponse(Response response) {
		super.onResponse(response);
		// Responses with other request codes are left to the base class call above.
		if (response.getRequest().getCode() == cancelRequestCode) {
			new CancelResaleTask(response).process();
		} else if (response.getRequest().getCode() == getResaleRequestCode) {
			new FetchResaleTask(response).process();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The wrapper, resale and number are saved together so readState restores whichever of the
		// two start modes was in use.
		outState.putParcelable("ticketResaleWrapper", ticketResaleWrapper);
		outState.putParcelable("resale", resale);
		outState.putString("resaleNumber", resaleNumber);
	}
}
