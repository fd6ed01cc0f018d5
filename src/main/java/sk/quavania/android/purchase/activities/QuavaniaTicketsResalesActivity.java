/*
 * Shows the resale offers a user has created for one ticket package, and lets the user open, share
 * or add offers. onCreate restores the package from saved state or from the launch intent, then
 * calls refreshContent. refreshContent sends one server request (code 145), guarded by the
 * requested flag, and shows a loading layout until the received flag is set. onResponse passes
 * code 145 to ResalesResponseHandler, whose success path stores the returned TicketResaleWrapper,
 * marks it received and calls refreshContent again to render the list. Child screens use request
 * codes 78 (add) and 79 (detail); an OK result from either resets both flags and reloads.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.purchase.core.common.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;

import sk.quavania.android.purchase.app.ToolbarActivity;
import sk.quavania.android.purchase.entities.resale.Resale;
import sk.quavania.android.purchase.entities.resale.TicketResaleWrapper;
import sk.quavania.android.purchase.entities.resale.TicketsResaleBundle;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.AppConfig;

/**
 * Activity zobrazuje zoznam ponuk na predaj vstupeniek z balika.
 * Po kliku na ponuku sa zobrazi jej detail.
 */
public class QuavaniaTicketsResalesActivity extends ToolbarActivity {
	private TicketPackage ticketPackage;
	private ViewGroup resalesContainer;
	private TicketResaleWrapper resaleWrapper;
	/**
	 * Set once the resale request has been sent, so repeated refreshContent calls, such as the one
	 * from the success handler, do not send it again; saved across recreation.
	 */
	private boolean requested;
	/**
	 * True once a successful response has filled resaleWrapper; chooses between the loading layout
	 * and the list.
	 */
	private boolean received;
	private static final String resalesUrl = AppConfig.SERVER_URL + "ticketing/myticketsresale/{id_performance}";

	/**
	 * Builds one list row for an offer. The seller price comes from a TicketsResaleBundle seeded
	 * with the shared wrapper and limited to this offer's tickets; the ticket count is the size of
	 * the same list. The share button opens the shared detail screen with request code 79, so an
	 * OK result there reloads the list.
	 */
	private View makeResaleView(final Resale resale, ViewGroup container) {
		TicketsResaleBundle resaleBundle = new TicketsResaleBundle(resaleWrapper);
		resaleBundle.setTickets(resale.getTickets());

		View resaleView = getLayoutInflater().inflate(LayoutIds.item_resale, container, false);

		TextView resaleIdTV = (TextView) resaleView.findViewById(ViewIds.resale_number);
		TextView ticketsCountTV = (TextView) resaleView.findViewById(ViewIds.tickets_count);
		TextView totalPriceTV = (TextView) resaleView.findViewById(ViewIds.price_seller);
		resaleIdTV.setText(resale.getResaleNumber());
		ticketsCountTV.setText(String.valueOf(resale.getTickets().size()));
		totalPriceTV.setText(resaleBundle.getPriceSellerFormatted());

		resaleView.findViewById(ViewIds.shared_detail_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				QuavaniaSharedTicketsResaleDetailActivity.start(QuavaniaTicketsResalesActivity.this, resaleWrapper, resale, 79);
			}
		});
		return resaleView;
	}

	private void renderResales() {
		// Clearing first keeps rows from piling up when the list is rendered again.
		resalesContainer.removeAllViews();

		// A null or empty list gets a single placeholder layout instead of rows.
		if (resaleWrapper.getResales() == null || resaleWrapper.getResales().isEmpty()) {
			getLayoutInflater().inflate(LayoutIds.item_resales_empty, resalesContainer, true);
		} else {
			for (final Resale resale : resaleWrapper.getResales()) {
				View resaleView = makeResaleView(resale, resalesContainer);

				// Tapping anywhere else on the row opens the regular detail screen, also with
				// request code 79.
				resaleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						QuavaniaTicketsResaleDetailActivity.startWithResale(QuavaniaTicketsResalesActivity.this, resaleWrapper, resale, 79);
					}
				});

				resalesContainer.addView(resaleView);
			}
		}
	}

	/**
	 * Saved state takes priority over the intent: after recreation the flags and the loaded
	 * wrapper come back, so a received list is shown again without a new request. On first
	 * creation only the package is read, and both flags stay false.
	 */
	private void restoreState(Bundle state) {
		if (state != null) {
			ticketPackage = state.getParcelable("ticketPackage");
			requested = state.getBoolean("requested");
			received = state.getBoolean("received");
			resaleWrapper = state.getParcelable("resaleWrapper");
		} else if (getIntent() != null && getIntent().getExtras() != null) {
			ticketPackage = (TicketPackage) getIntent().getExtras().getParcelable("ticketPackage");
		}
	}

	private void requestResales() {
		// For example, package ID 42 gives a URL ending in myticketsresale/42; the body is parsed
		// as TicketResaleWrapper and tagged with code 145, which onResponse uses to route it.
		String url = resalesUrl.replace("{id_performance}", String.valueOf(ticketPackage.getId()));
		makeRequest(new Request(url, 145, TicketResaleWrapper.class));
	}

	private void refreshContent() {
		if (!requested) {
			requestResales();
			requested = true;
		}

		if (!received) {
			setContentView(LayoutIds.activity_loading);
		} else {
			// setContentView replaces the whole view tree, so the container and the add button
			// must be looked up again each time the list layout is set.
			setContentView(LayoutIds.activity_tickets_resales);

			resalesContainer = (ViewGroup) findViewById(ViewIds.resales_container);

			 // The add screen gets the package and the current wrapper; its OK result under code
			 // 78 carries the new offer's number.
			 findViewById(ViewIds.add_resale_button).setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 QuavaniaAddTicketsResaleActivity.start(QuavaniaTicketsResalesActivity.this, ticketPackage, resaleWrapper, 78);
				 }
			 });

			renderResales();
		}
	}

	/**
	 * Stores the package under the same extra key that restoreState reads.
	 */
	public static void launch(ToolbarActivity activity, TicketPackage ticketPackage) {
		Intent intent = new Intent(activity, QuavaniaTicketsResalesActivity.class);
		intent.putExtra("ticketPackage", ticketPackage);
		activity.startActivity(intent);
	}

	@Override
	protected void onContentReady() {
		super.onContentReady();

		// Clearing both flags makes refreshContent send a fresh request and show the loading
		// layout; onActivityResult calls this method directly to reload after a change.
		requested = false;
		received = false;
		refreshContent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results from the add screen (78) and the detail screens (79) are acted on; other
		// codes are ignored.
		if (requestCode == 78) {
			// Vysledok po vytvoreni novej ponuky na predaj
			if (resultCode == Activity.RESULT_OK) {
				// Po vytvoreni ponuky sa znovu nacitaju ponuky
				onContentReady();
				// A zobrazi sa k nej detail
				QuavaniaTicketsResaleDetailActivity.startByNumber(this, data.getExtras().getString("resaleNumber"), 79);
			}
		} else if (requestCode == 79) {
			if (resultCode == Activity.RESULT_OK) {
				// Po zmene v detaile sa ponuky znovu nacitaju
				onContentReady();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		restoreState(savedInstanceState);
		refreshContent();
	}

	@Override
	public void onResponse(Response response) {
		super.onResponse(response);

		// Only the resale list request is handled here; other responses go no further than the
		// base class call above.
		if (response.getRequest().getCode() == 145) {
			new ResalesResponseHandler(response).process();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("ticketPackage", ticketPackage);
		outState.putBoolean("requested", requested);
		outState.putBoolean("received", received);
		// Keeping the loaded wrapper lets a recreated activity render without requesting again.
		outState.putParcelable("resaleWrapper", resaleWrapper);
	}

	private class ResalesResponseHandler extends RequestQueue.EmptyResponseProcessor {
		public ResalesResponseHandler(Response response) {
			super(response);
		}

		@Override
		protected boolean isHandled(int code) {
			// For any code, this handler shows the load error through the finish variant of the
			// error dialog and reports the response as handled.
			showErrorResourcesWithFinish(StringIds.error_title, StringIds.resales_load_error, true);
			return true;
		}

		@Override
		protected void onSuccess(ResponseObject responseObject) {
			super.onSuccess(responseObject);

			QuavaniaTicketsResalesActivity.this.resaleWrapper = (TicketResaleWrapper) responseObject.getReturnedObject();
			// The package is attached to the wrapper's params as event info before rendering, so
			// the rows and the screens opened from them receive it through the wrapper.
			QuavaniaTicketsResalesActivity.this.resaleWrapper.getParams().setEventInfo(ticketPackage);
			QuavaniaTicketsResalesActivity.this.received = true;

			refreshContent();
		}
	}
}
