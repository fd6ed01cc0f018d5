/*
 * Lists the seats held in the shared BasketManager basket and lets the user add seats, open a
 * seat's discount dialog, show a package's items, or remove a seat after confirming. updateViews
 * rebuilds the list from the basket, with one adapter-made row per item. A removal sends a request
 * with code 351 through makeRequest, and onResponse passes only that code to ResponseHandler. On
 * success the handler applies the returned object to the basket, and when the request finishes it
 * clears requestPending and hides progress. The countdown reaches this fragment only between
 * onResume and onPause, while it is registered as a timer listener.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Date;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.basket.BasketManager;
import app.basket.BasketSeatItem;
import app.basket.CountdownListener;
import app.buytickets.dialogs.BasketItemAdapter;
import app.buytickets.dialogs.SeatPackageItemsDialog;
import sk.quavania.android.purchase.activities.BuyTicketsDiscountDialogActivity;
import sk.quavania.android.purchase.activities.BuyTicketsSeatSelectorActivity;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.ui.dialog.ConfirmDialog;
import sk.quavania.library.ui.widget.TextView;

public class SelectSeatsNormalSelectFragment extends BuyTicketsSectionFragment implements BasketItemAdapter.BasketListener, CountdownListener {

  private LinearLayout seatsContainer;
  TextView summaryView;
  BasketItemAdapter seatAdapter;
  /**
   * Set by sendSeatRequest and cleared in ResponseHandler.onFinished, so isRequestPending reports
   * a removal still in flight.
   */
  private boolean requestPending;
  /**
   * Non-null while a removal dialog is open, so further row taps are ignored until cancel, confirm
   * or dismiss clears it.
   */
  ConfirmDialog confirmDialog;
  private LinearLayout timeContainer;
  private TextView timeView;
  View emptyView;
  View seatsButtonView;

  private void initViews() {
    seatsContainer = (LinearLayout) findContainerView(ViewIds.seatsContainer);

    summaryView = (TextView) findContainerView(ViewIds.summaryText);

    seatAdapter = new BasketItemAdapter(getActivity(), this);
    seatAdapter.setCompactMode(true);
    seatAdapter.setShowDiscounts(true);
    seatAdapter.setHideActions(false);

    timeContainer = (LinearLayout) findContainerView(ViewIds.timeContainer);
    timeView = (TextView) findContainerView(ViewIds.timeText);

    emptyView = findContainerView(ViewIds.emptyView);
    
    findContainerView(ViewIds.selectSeatsButton).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        BuyTicketsSeatSelectorActivity.launch(SelectSeatsNormalSelectFragment.this, getPerformance(), getEvent().getLocality(), 0);
        
      }
    });
    seatsButtonView = findContainerView(ViewIds.addSeatsButton);
    
    seatsButtonView.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        BuyTicketsSeatSelectorActivity.launch(SelectSeatsNormalSelectFragment.this, getPerformance(), getEvent().getLocality(), 0);
      }
    });
    
  }

  private void updateViews() {

    // Until the basket is ready the views keep whatever they last showed.
    if (!BasketManager.isReady()) {
      return;
    }
    seatsContainer.removeAllViews();
    summaryView.setText(BasketManager.getBasket().getSummaryText());

    int count = 0;
    // A null item list counts as zero items: the timer row and add-seats button are hidden and the
    // empty view is shown.
    if (BasketManager.getBasket().getItems() != null) {
      count = BasketManager.getBasket().getItems().size();
    }
    timeContainer.setVisibility(count == 0 ? View.GONE : View.VISIBLE);

    seatsContainer.removeAllViews();
    if (count == 0) {
      seatsButtonView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
      
    } else {
      // Each row follows its own separator and one more separator closes the list, so 3 items give
      // 7 children: separator, row, separator, row, separator, row, separator.
      for (int i = 0; i < BasketManager.getBasket().getItems().size(); i++) {
        // separator before each seat row
        getLayoutInflater().inflate(LayoutIds.itemSeparator, seatsContainer, true);
        View viewAtIndex = seatAdapter.getView(i, seatsContainer);
        seatsContainer.addView(viewAtIndex);
      }
      getLayoutInflater().inflate(LayoutIds.itemSeparator, seatsContainer, true);
      seatsButtonView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    }

  }

  @Override
  public void onDiscountAction(BasketSeatItem item) {

    BuyTicketsDiscountDialogActivity.startForFragment(this, item.getIdPlace(), getEvent().getLocality(), 111);

  }

  @Override
  public void onShowItems(BasketSeatItem item) {
    SeatPackageItemsDialog.showForItem(getChildFragmentManager(), item);
  }

  @Override
  public void onTimerUpdate(Date date, int remainingSeconds) {

    // The timer can fire before onContentReady has built the views, and then there is nothing to
    // update.
    if (timeContainer == null) {
      return;
    }

    // A null date means no countdown is running, so the timer row is hidden and its text reset to
    // the placeholder.
    if (date == null) {
      timeContainer.setVisibility(View.GONE);
      timeView.setText("--:--");
    } else {
      timeContainer.setVisibility(View.VISIBLE);
      // Each part is zero-padded to two digits, so 125 seconds gives 2 and 5 and shows "02:05".
      // Minutes above 99 print in full, so 6000 seconds shows "100:00".
      int minutes = remainingSeconds / 60;
      int seconds = remainingSeconds % 60;
      String text = "";
      text += minutes > 9 ? String.valueOf(minutes) : "0" + String.valueOf(minutes);
      text += ":";
      text += seconds > 9 ? String.valueOf(seconds) : "0" + String.valueOf(seconds);

      timeView.setText(text);
    }
  }

  @Override
  protected void onContentReady(Bundle savedInstanceState) {
    super.onContentReady(savedInstanceState);

    setContentLayout(LayoutIds.fragmentSelectSeatsNormal);
    initViews();
    updateViews();

  }

  @Override
  public void onPause() {
    super.onPause();
    // Pairs with the registration in onResume so the basket timer does not call this fragment
    // while it is paused.
    BasketManager.removeTimerListener(this);
  }

  @Override
  public void onResponse(Response response) {

    // Only the seat-removal code sent by sendSeatRequest is handled here, and responses with any
    // other code are ignored.
    if (response.getRequest().getCode() == 351) {
      new ResponseHandler(response).process();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    BasketManager.addTimerListener(this);
  }

  @Override
  public void onSelectItem(final BasketSeatItem item) {

    if (confirmDialog == null) {
      confirmDialog = new ConfirmDialog();

      // The message is chosen once, when the dialog is created, and depends on whether the seat
      // carries an optional discount token.
      int messageText = item.getOptionalDiscountToken() == null ? StringIds.confirmRemoveSeat : StringIds.confirmRemoveDiscountedSeat;

      confirmDialog.setMessage(getContext(), messageText);
      confirmDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {

        @Override
        public void onCancel() {
          confirmDialog = null;
        }

        @Override
        public void onConfirm() {
          sendSeatRequest(item);
          confirmDialog = null;
        }
      });

      confirmDialog.setConfirmDialogDismissListener(new ConfirmDialog.ConfirmDialogDismissListener() {

        @Override
        public void onDismiss() {
          confirmDialog = null;

        }
      });
      confirmDialog.show(getChildFragmentManager());
    }
  }

  private void sendSeatRequest(BasketSeatItem item) {
    requestPending = true;
    // The code 351 given here is the one onResponse checks to route the reply to ResponseHandler.
    makeRequest(BasketManager.removeSeatRequest(item, 351));
    showProgress();

  }

  private class ResponseHandler extends RequestQueue.EmptyResponseProcessor {

    public ResponseHandler(Response response) {
      super(response);
    }

    @Override
    protected void onConnectionError() {
      super.onConnectionError();
      showError(StringIds.errorTitle, StringIds.connectionErrorMessage);
    }

    @Override
    protected void onFinished() {
      super.onFinished();
      hideProgress();
      requestPending = false;
    }

    @Override
    protected boolean isHandled(int code) {

      // Shows the seat-removal error for every code passed in and returns true each time.
      showError(StringIds.errorTitle, StringIds.removeSeatErrorMessage);

      return true;
    }

    @Override
    protected void onSuccess(ResponseObject responseObject) {
      // The returned object replaces the basket state held by BasketManager, and the seat list is
      // redrawn only by a later refresh or updateViews call.
      BasketManager.applyResponse(responseObject.getReturnedObject());
    }
  };

  @Override
  public void refresh() {
    // Guards updateViews, which uses views that initViews sets up only once the content is ready.
    if (isActivityCreated()) {
      updateViews();
    }

  }

  public boolean isRequestPending() {
    return requestPending;
  }

  @Override
  public ArrayList<BasketSeatItem> getItems() {
    return BasketManager.getBasket().getItems();
  }
}
