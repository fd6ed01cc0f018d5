/*
 * Lists the performance's pay options as tappable rows, each with a radio button, an optional name
 * and description, and icons loaded from a URL filled in with the locality code and icon name. The
 * row whose ID matches the basket's current pay option is checked. Tapping a different row stores
 * that option in the basket and notifies basket listeners. Rows are redrawn on refresh once
 * onContentReady has set the container, and nothing is drawn while the basket is not ready.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.ViewIds;
import app.basket.BasketManager;
import sk.quavania.android.purchase.entities.Performance.PayOption;
import sk.quavania.library.ui.widget.ImageView;

public class PayOptionsSection extends BuyTicketsSectionFragment {

  private View createPayOptionView(final PayOption option) {
    View optionLayout = getLayoutInflater().inflate(LayoutIds.payOptionItem, container3, false);
    RadioButton radioButton = (sk.quavania.library.ui.widget.RadioButton) optionLayout.findViewById(ViewIds.payOptionRadio);
    // Compared by ID, so an equal option held by a different object still shows as selected.
    if (option.getID() == BasketManager.getBasket().getPayOption().getID()) {
      radioButton.setChecked(true);
    } else {
      radioButton.setChecked(false);
    }
    TextView nameText = (sk.quavania.library.ui.widget.TextView) optionLayout.findViewById(ViewIds.payOptionName);
    // A null or empty name hides the view instead of showing blank text; the description below
    // follows the same rule.
    if (option.getName() != null && !option.getName().isEmpty()) {
      nameText.setText(option.getName());
    } else {
      nameText.setVisibility(View.GONE);
    }

    TextView descriptionText = (sk.quavania.library.ui.widget.TextView) optionLayout.findViewById(ViewIds.payOptionDescription);
    if (option.getDescription() != null && !option.getDescription().isEmpty()) {
      descriptionText.setText(option.getDescription());
    } else {
      descriptionText.setVisibility(View.GONE);
    }

    ViewGroup iconsLayout = (ViewGroup) optionLayout.findViewById(ViewIds.payOptionIcons);

    // One icon view per name in getIcons(); the {locality} and {iconName} placeholders are
    // replaced before the image is loaded into that view.
    for (String icon : option.getIcons()) {
      String iconURL = "https://www.shop.example/Content/images/icons/pay/{locality}/{iconName}".
              replace("{locality}", getPerformance().getLocality().getCode()).
              replace("{iconName}", icon);

      View iconItem = getLayoutInflater().inflate(LayoutIds.payOptionIconItem, iconsLayout, false);
      ImageView iconView = (ImageView) iconItem.findViewById(ViewIds.payOptionIcon);
      iconsLayout.addView(iconItem);
      PurchaseLibrary.getInstance().loadImage(iconURL, iconView);
    }

    optionLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping the option that is already selected does nothing and notifies no one.
        if (option.getID() != BasketManager.getBasket().getPayOption().getID()) {
          BasketManager.getBasket().setPayOption(option);
          BasketManager.notifyBasketListeners();
        }
      }
    });
    return optionLayout;
  }

  private void renderPayOptions() {
    if (!BasketManager.isReady()) return;
    // Clearing first keeps repeated calls from duplicating rows.
    container3.removeAllViews();
    for (PayOption option : getPerformance().getPayOptions()) {
      View optionView = createPayOptionView(option);
      container3.addView(optionView);
    }
  }

  /**
   * Set in onContentReady; refresh treats null as not yet created.
   */
  ViewGroup container3;

  @Override
  protected void onContentReady(Bundle savedInstanceState) {
    super.onContentReady(savedInstanceState);

    setContentLayout(LayoutIds.payOptionsLayout);

    container3 = (ViewGroup) findContainerView(ViewIds.payOptionsContainer);
    renderPayOptions();
  }

  @Override
  public void refresh() {
    if (container3 != null) {
      renderPayOptions();
    }
  }
}
