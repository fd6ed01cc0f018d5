/*
 * Shows a service-fee notice when the basket's pay option has fees and hides it otherwise,
 * updating when content is ready and on each refresh after the activity is created.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.basket.BasketManager;
import sk.quavania.library.ui.widget.TextView;

public class FeesSection extends BuyTicketsSectionFragment {
	View feesContainer;
	TextView feesText;

	@Override
	protected void onContentReady(Bundle savedInstanceState) {
		super.onContentReady(savedInstanceState);
		setContentLayout(LayoutIds.feesSection);
		feesContainer = findContainerView(ViewIds.feesContainer);
		feesText = (TextView) findContainerView(ViewIds.feesTextView);
		updateFees();
	}

	private void updateFees() {
		// Before the basket is ready the container keeps whatever visibility it already had.
		if (!BasketManager.isReady()) {
			return;
		}
		// Display fees information
		if (BasketManager.getBasket().getPayOption() != null && BasketManager.getBasket().getPayOption().hasFees()) {
			feesContainer.setVisibility(View.VISIBLE);
			CharSequence fees;
			String feesAmount = BasketManager.getBasket().getServiceFeeText();
            // Fills the notice template: {amount} takes the basket's fee text and {currency}
            // becomes empty.
            fees = TextUtils.replace(getText(StringIds.feesNotice),
                    new String[]{"{amount}", "{currency}"},
                    new String[]{feesAmount, ""});
			feesText.setText(fees);
		} else {
			feesContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void refresh() {
		if (isActivityCreated()) {
			updateFees();
		}
	}

}
