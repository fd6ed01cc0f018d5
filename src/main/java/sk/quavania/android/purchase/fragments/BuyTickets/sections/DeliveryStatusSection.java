/*
 * Shows exactly one of three status views for the current performance: a loading view while no
 * performance is set, a turnstile view when isTurniketVerify() is true, and the default view
 * otherwise. onContentReady looks the views up and makes the first choice; refresh repeats it only
 * once the activity is created.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;
import android.view.View;

import app.purchase.core.LayoutIds;
import app.purchase.core.ViewIds;

public class DeliveryStatusSection extends BuyTicketsSectionFragment {
  View loadingView4;
  View defaultView;
  View turnstileView;


  /**
   * Hides all three first so that a change of state never leaves two views visible at once.
   */
  private void updateStatusViews(){
    loadingView4.setVisibility(View.GONE);
    defaultView.setVisibility(View.GONE);
    turnstileView.setVisibility(View.GONE);

    if (getPerformance() == null){
      loadingView4.setVisibility(View.VISIBLE);
    }else if (getPerformance().isTurniketVerify()){
      turnstileView.setVisibility(View.VISIBLE);
    }else{
      defaultView.setVisibility(View.VISIBLE);
    }
  }


  @Override
  protected void onContentReady(Bundle savedInstanceState){
    super.onContentReady(savedInstanceState);
    setContentLayout(LayoutIds.deliveryStatusLayout);

    loadingView4 = findContainerView(ViewIds.loadingStatus);
    defaultView = findContainerView(ViewIds.defaultStatus);
    turnstileView = findContainerView(ViewIds.turnstileStatus);

    updateStatusViews();

  }

  @Override
  public void refresh(){
    if (isActivityCreated()){
      updateStatusViews();
    }
  }

}
