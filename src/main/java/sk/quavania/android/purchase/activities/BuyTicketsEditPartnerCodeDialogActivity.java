/*
 * Fetches a partner card for a partner discount and a user-entered code, lets the user tick which
 * basket seats it applies to, and saves the choice. onCreate reads the arguments or saved state,
 * then loadData either sends the card request (code 10), shows loading, or shows an already loaded
 * card. PartnerCardHandler stores the card; a verified card starts an all-unchecked seat selection
 * and shows content, and an unverified one ends in an error. Confirm checks the ticked count
 * against the card's limits and sends the save request (code 11), which PartnerCodeSaveHandler
 * applies to the basket before finishing. The partnerCardRequested, partnerCard and seatChecked
 * state is saved so a recreated activity resumes where it was.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.mobile.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.basket.BasketManager;
import app.basket.BasketSeatItem;
import app.basket.ErrorListener;

import java.util.ArrayList;

import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.android.purchase.app.PurchaseFragment;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.basket.PartnerCard;
import sk.quavania.android.purchase.entities.basket.PartnerDiscount;
import sk.quavania.library.PortalLibrary;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.widget.CheckBox;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.Toast;
import sk.quavania.library.utils.AppConfig;
import sk.quavania.library.utils.StringTools;

public class BuyTicketsEditPartnerCodeDialogActivity extends PurchaseActivity {

	/**
	 * requestPartnerCard fills the placeholders with the project link name, the project id and the
	 * code.
	 */
	private static final String basketUrlTemplate = AppConfig.BASE_URL + "basket/{ProjectLink}/{id_projekt}/{zaznam}";

	private Event event;
	
	private Performance performance;
	
	/**
	 * Supplies the project link and project id for the card URL, and is passed to the save
	 * request.
	 */
	private PartnerDiscount partnerDiscount;

	/**
	 * The code entered by the user; it forms the last URL path segment and goes with the save
	 * request.
	 */
	private String code;
	
	/**
	 * True while the card request is in flight, and stays true after a verified card loads;
	 * loadData chooses its branch from it.
	 */
	private boolean partnerCardRequested;
	
	private PartnerCard partnerCard;

	/**
	 * One flag per partnerCard basket item, in the same index order. It stays null until a
	 * verified card arrives or a selection is restored.
	 */
	private ArrayList<Boolean> seatChecked;
	
	/**
	 * Blocks a second save while one is pending; it is set in submitPartnerCode and cleared in
	 * PartnerCodeSaveHandler.onFinished.
	 */
	private boolean saving;
	
	
	private LinearLayout loadingContainer;
	
	private LinearLayout contentContainer;
	
	private TextView messageView;
	
	private LinearLayout seatsContainer;
	

	private void findViews() {
		
		loadingContainer = (LinearLayout) findViewById(ViewIds.loadingContainer);
		contentContainer = (LinearLayout) findViewById(ViewIds.contentContainer);

		messageView = (TextView) findViewById(ViewIds.partnerMessage);

		seatsContainer = (LinearLayout) findViewById(ViewIds.seatsContainer);
	}
	
	/**
	 * The index i ties the row to its entry in seatChecked, and the row's click handler reads and
	 * writes that entry.
	 */
	private View createBasketItemView(final BasketSeatItem item, final int i)
	{
		View itemView = getLayoutInflater().inflate(LayoutIds.partnerSeatItem, seatsContainer, false);

		final CheckBox snakeCheckBox = (CheckBox) itemView.findViewById(ViewIds.seatCheckBox);
		// Every row shares this id, so the check comes from seatChecked, not from restored view state.
		snakeCheckBox.setSaveEnabled(false);
		snakeCheckBox.setChecked(seatChecked.get(i));

		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Boolean checked = seatChecked.get(i);
				// A ticked seat can always be unticked, but a new tick is allowed only while fewer
				// than seatsMaximum seats are ticked. For example, with a maximum of 2 and two
				// seats ticked, tapping a third seat does nothing.
				if (checked || (countSelectedSeats() < partnerCard.getSeatsMaximum())) {
					seatChecked.set(i, !checked);
					snakeCheckBox.setChecked(!checked);
				}
			}
		});

		itemView.findViewById(ViewIds.sectorColor).setBackgroundColor(item.getColor());
		((TextView) itemView.findViewById(ViewIds.sectorName)).setText(item.getSector().getName());

		TextView priceCategoryLabel = (TextView) itemView.findViewById(ViewIds.priceCategoryLabel);

		// The price category is optional, and the label is left empty without one.
		if (item.getPriceCategory() != null) {
			priceCategoryLabel.setText("(" + item.getPriceCategory().getName() + ")");
		} else {
			priceCategoryLabel.setText("");
		}

		TextView seatLabel = (TextView) itemView.findViewById(ViewIds.itemLabel);

		// Shows "- / -" unless both the row and the seat label are present.
		if (item.getRow() != null && item.getSeatLabel() != null) {
			seatLabel.setText(item.getRow() + " / " + item.getSeatLabel());
		} else {
			seatLabel.setText("- / -");
		}

		return itemView;
	}

	private void renderBasketItems()
	{
		// Rebuilt in the card's item order, so each row index matches its seatChecked index.
		seatsContainer.removeAllViews();

		ArrayList<BasketSeatItem> itemArray = partnerCard.getBasketItems();

		for (int i = 0; i < itemArray.size(); i++) {
			BasketSeatItem item = itemArray.get(i);
			seatsContainer.addView(createBasketItemView(item, i));
		}
	}

	private int countSelectedSeats() {
		
		int count = 0;
		
		for (Boolean b : seatChecked) {
			count += b ? 1 : 0;
		}
		
		return count;
	}
	
	private String selectedItemIds()
	{
		// Joins the idPlace of each ticked seat with StringTools.join, in card order; the result
		// is the seat list sent in the save request.
		String result = "";

		for (int i = 0; i < partnerCard.getBasketItems().size(); i++) {
			BasketSeatItem it = partnerCard.getBasketItems().get(i);
			if (seatChecked.get(i)) {
				result = StringTools.join(result, String.valueOf(it
					.getIdPlace()));
			}
		}

		return result;
	}
	
	private void setupButtons()
	{
		Button buttonConfirm = getPrimaryButton();
		buttonConfirm.setVisibility(View.VISIBLE);
		buttonConfirm.setText(getString(StringIds.confirm));
		buttonConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Saving needs a ticked count within seatsMinimum and seatsMaximum, both
				// inclusive. For example, with limits 1 to 4 and nothing ticked, the card's
				// performance message appears as a toast instead.
				if (countSelectedSeats() < partnerCard.getSeatsMinimum() || countSelectedSeats() > partnerCard.getSeatsMaximum()) {

					Toast.makeInfoText(getAppContext(), partnerCard.getPerformanceMessage()).show();
				} else {
					if (!saving) {
						submitPartnerCode();
					}
				}
			}
		});


		Button buttonCancel = getSecondaryButton();
		buttonCancel.setVisibility(View.VISIBLE);
		buttonCancel.setText(getString(StringIds.cancel));
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initComponents()
	{
	}
	
	private void readArguments(Bundle state) {

		// Saved state wins over the intent extras. Optional keys are read only when present, so a
		// first launch keeps false and null for the card state.
		if (state == null) {
			state = getIntent().getExtras();
		}

		event = state.getParcelable("event");
		performance = state.getParcelable("performance");
		
		partnerDiscount = state.getParcelable("partnerDiscount");
		code = state.getString("code");

		if (state.containsKey("partnerCardRequested")) {
			partnerCardRequested = state.getBoolean("partnerCardRequested");
		}

		if (state.containsKey("partnerCard")) {
			partnerCard = state.getParcelable("partnerCard");
		}

		if (state.containsKey("seatCheckSetting")) {
			boolean[] seatCheckArray = state.getBooleanArray("seatCheckSetting");

			seatChecked = new ArrayList<Boolean>();
			for (int i = 0; i < seatCheckArray.length; i++) {
				seatChecked.add(Boolean.valueOf(seatCheckArray[i]));
			}
		}
	}
	
	private void initSeatSelection()
	{
		// One unchecked entry per card item, so a newly loaded card starts with nothing ticked.
		seatChecked = new ArrayList<Boolean>();

		for (BasketSeatItem item : partnerCard.getBasketItems()) {
			seatChecked.add(Boolean.valueOf(false));
		}
	}
	
	private void showPartnerCard()
	{
		messageView.setText(partnerCard.getPerformanceMessage());

		renderBasketItems();
	}

	private void requestPartnerCard()
	{
		// Marked before sending so loadData, after recreation, shows loading instead of requesting
		// again. PartnerCardHandler.onFinished keeps it only once a verified card is loaded.
		partnerCardRequested = true;

		// Builds the card URL. When the user is not logged in and the basket has a user guid, that
		// guid is sent as the pseudoUserGuid query parameter.
		String url = basketUrlTemplate
			.replace("{ProjectLink}", partnerDiscount.getProjectLink().name())
			.replace("{id_projekt}", String.valueOf(partnerDiscount.getProjectId()))
			.replace("{zaznam}", code)
			.replace("{locality}", performance.getLocality().getServerParam());

		Request request = new Request(url, PartnerCard.class);
		request.appendQuery("locality", performance.getLocality().getServerParam());
		
		if (!(PortalLibrary.getInstance().isLoggedIn())) {
			if (BasketManager.getBasket() != null && BasketManager.getBasket().getUserGuid() != null) {
				request.appendQuery("pseudoUserGuid", BasketManager.getBasket().getUserGuid());
			}
		}
		
		// Code 10 sends the response to PartnerCardHandler.
		request.setCode(10);
		makeRequest(request);
		showLoadingView();
	}

	private void submitPartnerCode()
	{
		// Set before the request is sent, so a fast second tap on Confirm is ignored.
		saving = true;
		
		makeRequest(BasketManager.setPartnerDiscountRequest(partnerDiscount, code, selectedItemIds(), 11));
		showLoading();
		
	}

	/**
	 * Any failure of the card lookup shows an error and closes the dialog, because no seats can be
	 * chosen without a card.
	 */
	private class PartnerCardHandler extends RequestQueue.EmptyResponseProcessor {

		public PartnerCardHandler(Response response)
		{
			super(response);
		}

		@Override
		protected void onConnectionError()
		{
			super.onConnectionError();

			showErrorResourcesWithFinish(StringIds.errorTitle, StringIds.serverConnectionError, true);
		}

		@Override
		protected void onFinished()
		{
			super.onFinished();

			// Kept for a verified card so loadData shows it; otherwise cleared so a later loadData
			// can request the card again.
			partnerCardRequested = partnerCard != null && partnerCard.isVerified();
		}

		@Override
		protected void onStatusError(ResultStatus resultCode)
		{
			super.onStatusError(resultCode);

			showErrorResourcesWithFinish(StringIds.errorTitle, StringIds.unexpectedError, true);
		}

		@Override
		protected void onSuccess(ResponseObject resultObject)
		{
			// The request was built with PartnerCard.class, so the returned object is a
			// PartnerCard.
			partnerCard = (PartnerCard) resultObject.getReturnedObject();

			if (partnerCard.isVerified()) {
				initSeatSelection();
				showContent();
			} else {
				String message = partnerCard.getMessage();
				// The server's message is preferred; without one, a generic invalid-code text is
				// shown.
				if (message != null && !message.isEmpty()) {
					showErrorDialog(getString(StringIds.errorTitle), message, true);
				} else {
					showErrorResourcesWithFinish(StringIds.errorTitle, StringIds.partnerCodeInvalid, true);
				}
			}
		}
	}

	/**
	 * On failure the dialog stays open with the user's ticks intact, so they can retry; onFinished
	 * hides the loading indicator and allows a new save.
	 */
	private class PartnerCodeSaveHandler extends RequestQueue.EmptyResponseProcessor {

		public PartnerCodeSaveHandler(Response response)
		{
			super(response);
		}

		@Override
		protected void onConnectionError()
		{
			super.onConnectionError();

			showErrorResources(StringIds.errorTitle, StringIds.serverConnectionError);
		}

		@Override
		protected void onFinished()
		{
			super.onFinished();

			hideLoading();
			saving = false;
		}

		@Override
		protected void onStatusError(ResultStatus resultCode)
		{
			super.onStatusError(resultCode);

			// the server's own message is preferred when it sends one
			if (response != null && response.getResultObject() != null && response.getResultObject().getMessage() != null && !response.getResultObject().getMessage().isEmpty()) {
				showError(getString(StringIds.errorTitle), response.getResultObject().getMessage());
			} else {
				showErrorResources(StringIds.errorTitle, StringIds.unexpectedError);
			}
		}

		@Override
		protected void onSuccess(ResponseObject resultObject)
		{
			// The returned basket is applied before the toast and finish.
			BasketManager.applyResponse(resultObject.getReturnedObject());

			Toast.makeInfoText(getAppContext(), StringIds.partnerCodeApplied).show();
			
			finish();
		}
	}

	private void loadData() {
		// There are three states. With no request sent, it sends one. With a request sent but no
		// card yet, which happens after recreation, it shows loading. With a card present, it
		// shows the card.
		if (!partnerCardRequested) {
			requestPartnerCard();
		} else if (partnerCard == null) {
			showLoadingView();
		} else {
			showContent();
		}
	}
	
	/**
	 * Needs partnerCard and seatChecked already set, because it draws the message, the seat rows
	 * and the buttons from them.
	 */
	private void showContent()
	{
		loadingContainer.setVisibility(View.GONE);
		contentContainer.setVisibility(View.VISIBLE);

		showPartnerCard();
		setupButtons();
	}

	private void showLoadingView()
	{
		loadingContainer.setVisibility(View.VISIBLE);
		contentContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Starts without a result; the extra keys match readArguments.
	 */
	public static void start(PurchaseFragment fragment, Event event, Performance performance, PartnerDiscount discount, String code) {

		Intent intent = new Intent(fragment.getActivity(), BuyTicketsEditPartnerCodeDialogActivity.class);
		intent.putExtra("event", event);
		intent.putExtra("performance", performance);
		
		intent.putExtra("partnerDiscount", discount);
		intent.putExtra("code", code);
		
		fragment.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.partnerCodeDialog);

		// findViews must run before loadData, which switches the containers' visibility.
		readArguments(savedInstanceState);

		findViews();
		
		initComponents();
		
		loadData();
	}

	@Override
	public void onResponse(Response response) {
		
		// Codes 10 and 11 are the only requests this dialog sends, and any other code throws.
		switch (response.getRequest().getCode()) {
			case 10:
				new PartnerCardHandler(response).process();
				break;
			case 11:
				new PartnerCodeSaveHandler(response).process();
				break;
			default:
				throw new RuntimeException("Unknown request code");
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Without a ready basket the dialog closes. When the basket is ready, basket-level errors
		// show a message and close it.
		if (BasketManager.isReady()) {
			BasketManager.setErrorListener(new ErrorListener() {

				@Override
				public void onError(ErrorType type)
				{
					showErrorResourcesWithFinish(type.getDefaultTitleResId(), type.getDefaultTextResId(), true);
				}
			});
		} else {
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Saves everything readArguments restores, so a recreated dialog shows loading, shows the
		// card, or keeps the ticks as they were.
		super.onSaveInstanceState(outState);

		outState.putParcelable("event", event);
		outState.putParcelable("performance", performance);
		
		outState.putParcelable("partnerDiscount", partnerDiscount);
		outState.putString("code", code);

		outState.putBoolean("partnerCardRequested", partnerCardRequested);

		outState.putParcelable("partnerCard", partnerCard);

		// seat selection exists only once a verified partner card has been loaded
		if (seatChecked != null) {
			// Stored as a boolean array for the Bundle, and readArguments turns it back into a
			// list.
			boolean[] seatCheckArray = new boolean[seatChecked.size()];

			for (int i = 0; i < seatChecked.size(); i++) {
				seatCheckArray[i] = seatChecked.get(i);
			}

			outState.putBooleanArray("seatCheckSetting", seatCheckArray);
		}
	}
}
