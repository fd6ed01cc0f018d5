/*
 * Lets the user choose a discount, or none, for one basket seat item whose id arrives in the
 * intent extras or saved state. onCreate reads the arguments and collects the basket discounts
 * that fit the item, then refreshList draws a header row for the item, a no-discount row and one
 * row per discount. Choosing a row sends a set request (code 11) or a remove request (code 12)
 * only when the choice differs from the item's current discount; otherwise the activity closes.
 * onResponse passes both codes to DiscountResponseHandler, which updates the basket and finishes
 * on success, or reverts the selection on failure. The basket error listener is held only between
 * onResume and onPause.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mobile.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.basket.BasketManager;
import app.basket.BasketSeatItem;
import app.basket.ErrorListener;
import app.buytickets.dialogs.BasketItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.android.purchase.app.PurchaseFragment;
import sk.quavania.android.purchase.app.ToolbarActivity;
import sk.quavania.android.purchase.entities.basket.Discount;
import sk.quavania.library.Locality;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.widget.HexagonRadioButton;
import sk.quavania.library.ui.widget.Toast;

/**
 * Výber zľavy pre konkrétnu miestenku
 */
public class BuyTicketsDiscountDialogActivity extends PurchaseActivity implements BasketItemAdapter.BasketListener, ErrorListener {

	/**
	 * Travels as the enum name through the intent extras and saved state, and is rebuilt with
	 * Locality.valueOf.
	 */
	private Locality locality;

	/**
	 * Every read of the item goes through getBasketItem, so the current basket is looked up each
	 * time rather than a kept item reference.
	 */
	private int basketItemId;
	
	private LinearLayout discountContainer;
	
	private BasketItemAdapter discountAdapter;
	
	/**
	 * Filled by loadDiscounts, and refreshList draws one row for each entry.
	 */
	private ArrayList<Discount> discounts = new ArrayList<>();
	
	/**
	 * Null stands for the no-discount row; it is compared by reference with the item's current
	 * discount in selectDiscount and with each row's discount when setting radio states.
	 */
	private Discount selectedDiscount;
	
	
	/**
	 * Inflates one discount row, shows its price for this item's category price and makes a click
	 * on the row select it.
	 */
	private void addDiscountView(final Discount discount, BasketSeatItem item)
	{
		View discountView = getLayoutInflater().inflate(LayoutIds.discountItem, discountContainer, false);

		TextView labelDiscountName = (sk.quavania.library.ui.widget.TextView) discountView.findViewById(ViewIds.itemLabel);
		TextView labelDiscountPrice = (sk.quavania.library.ui.widget.TextView) discountView.findViewById(ViewIds.itemPrice);
		HexagonRadioButton discountRadio = (HexagonRadioButton) discountView.findViewById(ViewIds.itemRadio);

		labelDiscountName.setText(discount.getName());
		// The discounted price and the currency symbol are joined with no space between them.
		labelDiscountPrice.setText(
			String.valueOf(discount.getPriceAfterDiscount(item.getCategoryPrice()) + BasketManager.getCurrency().getSymbol()));

		// This is reference equality, so a row is checked only when it holds the very object in
		// selectedDiscount.
		discountRadio.setChecked((discount == selectedDiscount));
		
		discountView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				selectDiscount(discount);
			}
		});

		discountContainer.addView(discountView);
	}

	/**
	 * Must run before setupView, because refreshList adds every row to discountContainer.
	 */
	private void bindViews() {
		discountContainer = (LinearLayout) findViewById(ViewIds.discountContainer);
	}

	/**
	 * Returns null when the basket no longer holds basketItemId; loadDiscounts checks for that
	 * case.
	 */
	private BasketSeatItem getBasketItem()
	{
		return BasketManager.getBasket().findItemById(basketItemId);
	}

	/**
	 * Rebuilds the whole list on each change, so every radio state always matches
	 * selectedDiscount. The order is the header, then the no-discount row, then the filtered
	 * discounts.
	 */
	private void refreshList()
	{
		discountContainer.removeAllViews();
		
		BasketSeatItem basketItem = getBasketItem();
		
		// Position 0 is the only item the adapter gets from getItems, which is this basket item.
		View headerView = discountAdapter.getView(0, discountContainer);

		discountContainer.addView(headerView);

		// option without any discount
		View discountView = getLayoutInflater().inflate(LayoutIds.discountItem, discountContainer, false);

		TextView labelDiscountName = (sk.quavania.library.ui.widget.TextView) discountView.findViewById(ViewIds.itemLabel);
		View labelDiscountPrice = discountView.findViewById(ViewIds.itemPrice);
		HexagonRadioButton discountRadio = (HexagonRadioButton) discountView.findViewById(ViewIds.itemRadio);

		labelDiscountName.setText(getText(StringIds.noDiscount));
		labelDiscountPrice.setVisibility(View.GONE);

		discountRadio.setChecked(selectedDiscount == null);
		
		discountView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// selectDiscount sets the field again and refreshes again, and then decides
				// whether a removal request is needed.
				selectedDiscount = null;
				refreshList();
				selectDiscount(null);
			}
		});

		discountContainer.addView(discountView);
		
		for (final Discount discount: discounts) {
			addDiscountView(discount, basketItem);
		}
	}

	/**
	 * Keeps a price-category discount only when its category id matches the item's, and keeps
	 * every other discount. For example, with an item in category 5 and discounts A (category 5),
	 * B (category 7) and C (no category), the list holds A and C. It then preselects the discount
	 * the item already has.
	 */
	private void loadDiscounts()
	{
		BasketSeatItem basketItem = getBasketItem();
		
		// With no item there is nothing to discount, so the activity warns and closes before any
		// item field is read.
		if (basketItem == null) {
			// vtedy je basket nejaky divny
			Toast.makeWarningText(getAppContext(), StringIds.unexpectedError).show();
			finish();
			return;
		}
		
		// Clearing first keeps the list from holding duplicates if discounts are loaded again.
		discounts.clear();

		for (Discount discount: BasketManager.getBasket().getDiscounts()) {
			if (discount.isPriceCategoryDiscount()) {
				if (basketItem.getPriceCategory().getID() == discount.getIdPriceCategory()) {
					discounts.add(discount);
				}
			} else {
				discounts.add(discount);
			}
		}
		
		selectedDiscount = getBasketItem().getDiscount();
	}

	/**
	 * The adapter only draws the item header: actions, prices and discounts are hidden. The circle
	 * button closes without sending a request.
	 */
	private void setupView() {
		discountAdapter = new BasketItemAdapter(this, this);
		discountAdapter.setHideActions(true);
		discountAdapter.setShowPrices(false);
		discountAdapter.setShowDiscounts(false);
		
		refreshList();

		getCircleButton().setVisibility(View.VISIBLE);
		getCircleButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}
	
	/**
	 * Compares the new choice with the item's current discount. A different non-null discount
	 * sends a set request, null while a discount is applied sends a remove request, and anything
	 * else has nothing to change and just closes. For example, tapping the discount that is
	 * already applied only finishes.
	 */
	private void selectDiscount(Discount discount)
	{
		this.selectedDiscount = discount;
		
		refreshList();
		
		if (selectedDiscount != null && (getBasketItem().getDiscount() != selectedDiscount)) {
			applyDiscount();
		} else if (selectedDiscount == null && getBasketItem().getDiscount() != null) {
			removeDiscount();
		} else {
			finish();
		}
	}
	
	///////////////////////////////////// ZLAVA REQUESTY /////////////////////////////////////
	private void removeDiscount()
	{
		// Code 12 marks a removal both in onResponse and in the success toast.
		makeRequest(BasketManager.removeDiscountRequest(getBasketItem(), 12));
		showLoading();
	}
	
	private void applyDiscount()
	{
		// Code 11 marks a set request both in onResponse and in the success toast.
		makeRequest(BasketManager.setDiscountRequest(getBasketItem(), selectedDiscount, 11));
		showLoading();
	}
	
	
	/**
	 * Each failure path shows an error and resets selectedDiscount to the discount the item really
	 * has, so the radios show the basket's state and the user can choose again. The activity stays
	 * open on failure, and onFinished hides the loading indicator.
	 */
	private class DiscountResponseHandler extends RequestQueue.EmptyResponseProcessor {

		public DiscountResponseHandler(Response response)
		{
			super(response);
		}

		@Override
		protected void onConnectionError()
		{
			super.onConnectionError();
			
			showErrorResources(StringIds.errorTitle, StringIds.connectionError);
			selectedDiscount = getBasketItem().getDiscount();
			refreshList();
		}

		@Override
		protected void onFinished()
		{
			super.onFinished();
			
			hideLoading();
		}

		@Override
		protected void onUnauthorized()
		{
			super.onUnauthorized();
			
			Log.d("DiscountDialog", "onNotAuthorized");
			
			showErrorResources(StringIds.errorTitle, StringIds.unexpectedError);
			selectedDiscount = getBasketItem().getDiscount();
			refreshList();
		}

		@Override
		protected void onInvalidResponse()
		{
			super.onInvalidResponse();
			
			Log.d("DiscountDialog", "onParseError");
			
			showErrorResources(StringIds.errorTitle, StringIds.unexpectedError);
			selectedDiscount = getBasketItem().getDiscount();
			refreshList();
		}

		@Override
		protected void onStatusError(ResultStatus status)
		{
			super.onStatusError(status);
			
			Log.d("DiscountDialog", "onResultError: resultStatus: " + status.name());
			
			showErrorResources(StringIds.errorTitle, StringIds.unexpectedError);
			selectedDiscount = getBasketItem().getDiscount();
			refreshList();
		}

		@Override
		protected void onSuccess(ResponseObject resultObject)
		{
			// The returned basket is applied before the toast and finish, so the calling screen
			// sees the updated discount.
			BasketManager.applyResponse(response.getResultObject().getReturnedObject());

			switch (response.getRequest().getCode()) {
			case 11:
				Toast.makeInfoText(BuyTicketsDiscountDialogActivity.this.getAppContext(), StringIds.discountApplied).show();
				break;
			case 12:
				Toast.makeInfoText(BuyTicketsDiscountDialogActivity.this.getAppContext(), StringIds.discountRemoved).show();
				break;
			default:
				// onResponse only builds this handler for codes 11 and 12.
				throw new RuntimeException("Unknown request code");
			}
			
			finish();
		}

		@Override
		protected void onEmpty()
		{
			super.onEmpty();
			
			Log.d("DiscountDialog", "onServiceUnavailable");
			
			showErrorResources(StringIds.errorTitle, StringIds.unexpectedError);
			selectedDiscount = getBasketItem().getDiscount();
			refreshList();
		}
	}
	
	/**
	 * Gives the header adapter a one-element list holding this activity's basket item.
	 */
	@Override
	public ArrayList<BasketSeatItem> getItems()
	{
		return new ArrayList<>(Arrays.asList(getBasketItem()));
	}
	
	/**
	 * The adapter's actions are hidden, so these callbacks have nothing to do.
	 */
	@Override
	public void onDiscountAction(BasketSeatItem item)
	{
	}
	
	@Override
	public void onShowItems(BasketSeatItem item)
	{
	}
	
	@Override
	public void onSelectItem(BasketSeatItem item)
	{
	}
	////////////////// Argumenty, odkazy na aktivitu
	private void readArguments(Bundle state) {
		// Saved state wins over the intent extras; both use the keys basketItemId and locality.
		if (state == null) {
			state = getIntent().getExtras();
		}
		
		basketItemId = state.getInt("basketItemId");
		// The locality key must be present: Enum.valueOf throws for a null or unknown name.
		locality = Locality.valueOf(state.getString("locality"));
	}

	/**
	 * Starts the dialog for a result, so the calling activity receives requestCode in
	 * onActivityResult. The extra keys match readArguments.
	 */
	public static final void startForActivity(ToolbarActivity activity, int basketItemId, Locality locality, int requestCode) {
	
		Intent intent = new Intent(activity, BuyTicketsDiscountDialogActivity.class);
		intent.putExtra("basketItemId", basketItemId);
		intent.putExtra("locality", locality.name());
		
		activity.startActivityForResult(intent, requestCode);
	}
	

	/**
	 * Same as startForActivity, but the result goes to the fragment.
	 */
	public static final void startForFragment(PurchaseFragment fragment, int basketItemId, Locality locality, int requestCode) {
	
		Intent intent = new Intent(fragment.getActivity(), BuyTicketsDiscountDialogActivity.class);
		intent.putExtra("basketItemId", basketItemId);
		intent.putExtra("locality", locality.name());
		
		fragment.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onError(ErrorType type)
	{
		// Basket-level errors show a message and close the dialog.
		showErrorResourcesWithFinish(type.getDefaultTitleResId(), type.getDefaultTextResId(), true);
	}
				
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Arguments are read before loadDiscounts, which needs basketItemId, and views are bound
		// before setupView draws into them.
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.discountDialog);
		
		readArguments(savedInstanceState);

		loadDiscounts();
		
		bindViews();
		setupView();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Cleared while in the background; onResume registers it again.
		BasketManager.setErrorListener(null);
	}
	
	@Override
	public void onResponse(Response response)
	{
		// Only codes 11 and 12 are handled here; other codes are ignored.
		switch (response.getRequest().getCode()) {
			case 11:
			case 12:
				new DiscountResponseHandler(response).process();
				break;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Without a ready basket no item can be found, so the dialog closes.
		if (BasketManager.isReady()) {
			BasketManager.setErrorListener(this);
		} else {
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Stored under the same keys that readArguments reads first.
		outState.putInt("basketItemId", basketItemId);
		outState.putString("locality", locality.name());
	}
}
