/*
 * Switches between quick and normal seat selection, each shown by its own child fragment.
 * selectQuickMode and selectNormalMode keep the radio buttons, the basket mode and normalSelected
 * in step. Switching to quick while the basket holds items asks for confirmation first, then
 * empties the basket with a request tagged 200, whose reply SeatSelectTask applies. The mode
 * survives recreation through saved state, but venue options can override it. The section is
 * complete when neither child fragment has a request pending.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.basket.BasketManager;
import sk.quavania.android.purchase.activities.BuyTicketsSeatSelectorActivity;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.ui.dialog.ConfirmDialog;
import sk.quavania.library.ui.widget.RadioButton;
import sk.quavania.library.ui.widget.Toast;

public class SeatSelectionSection extends BuyTicketsSectionFragment {

   SelectSeatsQuickSelectFragment quickFragment;
   SelectSeatsNormalSelectFragment normalFragment;
   RadioButton quickRadio;
   RadioButton normalRadio;

   /**
    * Saved under "optionNormalSelected"; swapFragments reads it to choose which child fragment to
    * show.
    */
   boolean normalSelected = false;

   private class SeatSelectTask extends RequestQueue.EmptyResponseProcessor {

      public SeatSelectTask(Response response) {
         super(response);
      }

      @Override
      protected void onConnectionError() {
         super.onConnectionError();
         Toast.makeWarningText(getContext(), StringIds.connectionWarningMessage).show();
         // On failure the section falls back to normal mode without launching the seat selector.
         selectNormalMode(false);
      }

      @Override
      protected void onFinished() {
         super.onFinished();
         // Hides the progress that resetSeatSelection showed.
         SeatSelectionSection.this.hideProgress();
      }

      @Override
      protected boolean isHandled(int resultCode) {
         showError(StringIds.seatSelectionErrorTitle, StringIds.generalErrorMessage);
         selectNormalMode(false);
         return true;
      }

      @Override
      protected void onSuccess(ResponseObject responseObject) {
         BasketManager.applyResponse(responseObject.getReturnedObject());
      }

   }

   /**
    * Leaves exactly one child fragment visible; both must already have been found by
    * findFragments.
    */
   private void swapFragments() {
      if (normalSelected) {
         FragmentTransaction t = getChildFragmentManager().beginTransaction();
         t.hide(quickFragment);
         t.show(normalFragment);
         t.commit();
      } else {
         FragmentTransaction t = getChildFragmentManager().beginTransaction();
         t.show(quickFragment);
         t.hide(normalFragment);
         t.commit();
      }
   }

   private void confirmQuickSelect() {
      // With items in the basket, the radios are set back to normal while the dialog is open,
      // undoing the quick check the click just made, so cancelling changes nothing. Confirming
      // empties the basket, resets the quick fragment and switches to quick. An empty basket
      // switches at once.
      if (!BasketManager.getBasket().getItems().isEmpty()) {
         ConfirmDialog confirmDialog = new ConfirmDialog();
         confirmDialog.setTitle(getContext(), StringIds.resetSelectionTitle);
         confirmDialog.setMessage(getContext(), StringIds.resetSelectionMessage);
         confirmDialog.setPrimaryButton(getContext(), StringIds.resetSelectionConfirm);
         confirmDialog.setSecondButton(getContext(), StringIds.resetSelectionCancel);
         confirmDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
               resetSeatSelection();
               quickFragment.resetSelection(SelectSeatsQuickSelectFragment.ResetMode.Whole);
               selectQuickMode();
            }

            @Override
            public void onCancel() {

            }
         });
         quickRadio.setChecked(false);
         normalRadio.setChecked(true);
         confirmDialog.show(getChildFragmentManager());

      } else {
         quickFragment.resetSelection(SelectSeatsQuickSelectFragment.ResetMode.Whole);
         selectQuickMode();
      }
   }

   private void resetSeatSelection() {
      showProgress();
      // Code 200 makes onResponse route the reply to SeatSelectTask.
      makeRequest(BasketManager.emptyBasketRequest(200));
   }

   @Override
   protected void onContentReady(Bundle savedInstanceState) {
      super.onContentReady(savedInstanceState);
      setContentLayout(LayoutIds.seatSelectionLayout);

      // Order matters: the saved flag is read before applySavedMode, the radios are found before
      // listeners and mode changes use them, the fragments are found before swapFragments, and
      // venue options come last so they can override the restored mode.
      restoreSelection(savedInstanceState);
      findRadioButtons();
      bindClickListeners();
      findFragments();
      applySavedMode();
      applyVenueOptions();
   }

   private void restoreSelection(Bundle savedInstanceState) {
      if (savedInstanceState != null) {
         normalSelected = savedInstanceState.getBoolean("optionNormalSelected");
      }
   }

   /**
    * For N-seat venues normal mode is hidden and quick is forced. Without quick purchase, quick is
    * hidden and normal is forced without launching the selector. Otherwise the restored mode
    * stands.
    */
   private void applyVenueOptions() {
      if (getPerformance().isNSeatVenue()) {
         normalRadio.setVisibility(View.GONE);
         quickRadio.setGravity(Gravity.LEFT);
         selectQuickMode();
         return;
      }
      if (!getPerformance().hasQuickPurchase()) {
         quickRadio.setVisibility(View.GONE);
         normalRadio.setGravity(Gravity.LEFT);
         selectNormalMode(false);
      }
   }

   private void applySavedMode() {
      if (normalSelected) {
         // Passing true means a restored normal mode launches the seat selector activity again on
         // each onContentReady.
         selectNormalMode(true);
      } else {
         selectQuickMode();
      }
   }

   private void findRadioButtons() {
      quickRadio = (RadioButton) findContainerView(ViewIds.quickRadio);
      normalRadio = (RadioButton) findContainerView(ViewIds.normalRadio);
   }

   private void findFragments() {
      quickFragment = (SelectSeatsQuickSelectFragment) getChildFragmentManager().findFragmentById(ViewIds.quickFragment);
      normalFragment = (SelectSeatsNormalSelectFragment) getChildFragmentManager().findFragmentById(ViewIds.normalFragment);
   }

   private void bindClickListeners() {
      quickRadio.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            confirmQuickSelect();
         }
      });
      normalRadio.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            selectNormalMode(true);
         }
      });
   }

   /**
    * requestSeatSelector decides whether the seat selector activity is launched; the error paths
    * pass false so that only the UI and the basket mode switch.
    */
   public void selectNormalMode(boolean requestSeatSelector) {
      quickRadio.setChecked(false);
      normalRadio.setChecked(true);

      normalSelected = true;
      BasketManager.setMode(BasketManager.BasketMode.normal);

      if (requestSeatSelector) {
         BuyTicketsSeatSelectorActivity.launch(this, getPerformance(), getEvent().getLocality(), 0);
      }

      swapFragments();

   }

   public void selectQuickMode() {
      quickRadio.setChecked(true);
      normalRadio.setChecked(false);

      normalSelected = false;
      BasketManager.setMode(BasketManager.BasketMode.quick);

      swapFragments();
   }

   @Override
   public void onResponse(Response response) {
      if (response.getRequest().getCode() == 200) {
         SeatSelectTask task = new SeatSelectTask(response);
         task.process();
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putBoolean("optionNormalSelected", normalSelected);
   }

   @Override
   public boolean isComplete() {
      // Accumulates whether any request is pending and returns the negation; a fragment that is
      // null counts as not pending.
      boolean complete = false;

      if (quickFragment != null) {
         complete |= quickFragment.isRequestPending();
      }
      if (normalFragment != null) {
         complete |= normalFragment.isRequestPending();
      }

      return !complete;
   }

   @Override
   public void refresh() {
      // Refreshes only when both child fragments have been found.
      if (quickFragment != null && normalFragment != null) {
         quickFragment.refresh();
         normalFragment.refresh();
      }
   }

}
