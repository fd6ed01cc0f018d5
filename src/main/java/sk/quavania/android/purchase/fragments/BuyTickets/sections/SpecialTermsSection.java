/*
 * Lists the performance's special terms as checkbox rows and owns the submit button that asks the
 * host to proceed. Each checkbox carries its term object as a tag, so allRequiredAccepted and
 * fillPayload read state straight from the row views rather than from a separate list. The button
 * is enabled only when every required term is checked and, outside quick basket mode, the seat
 * selection passes the gap check. refresh updates the price label and this enabled state, and
 * fillPayload writes each term's key with its checked state.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.basket.BasketManager;
import app.basket.PickupPayload;
import app.basket.SeatGapChecker;
import sk.quavania.android.purchase.activities.QuavaniaArticleWebPageDialogActivity;
import sk.quavania.android.purchase.entities.Performance.SpecialTermsAcceptElements.SpecialTermsAcceptElements;
import sk.quavania.library.ui.widget.Button;
import sk.quavania.library.ui.widget.CheckBox;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.SpanUtils;

public class SpecialTermsSection extends BuyTicketsSectionFragment {
	private LinearLayout termsContainer;
	private Button submitButton;
	private View termsFooter;


	@Override
	protected void onContentReady(Bundle savedInstanceState) {
		super.onContentReady(savedInstanceState);
		setContentLayout(LayoutIds.termsSection);
		bindViews();
		populateTerms();
	}

	private void bindViews() {
		termsContainer = (LinearLayout) findContainerView(ViewIds.termsContainer);
		submitButton = (Button) findContainerView(ViewIds.reserveButton);
		termsFooter = findContainerView(ViewIds.reserveFooter);
	}


	private void updateSubmitState() {
		boolean enabled = true;

		// Quick mode skips the seat gap check; in other modes SeatGapChecker decides, and a
		// failing selection reveals the footer.
		boolean seatSelectionValid = BasketManager.getMode() == BasketManager.BasketMode.quick;
		if (!seatSelectionValid) {
			seatSelectionValid = SeatGapChecker.isValidSelection();
		}

		if (seatSelectionValid) {
			termsFooter.setVisibility(View.GONE);
		} else {
			termsFooter.setVisibility(View.VISIBLE);
		}

		enabled = allRequiredAccepted();
		// Both conditions are needed: all required terms checked with an invalid seat selection
		// still leaves the button disabled.
		submitButton.setEnabled(enabled && seatSelectionValid);
	}

	private boolean allRequiredAccepted() {
		boolean enabled = true;
		// Stops at the first unchecked required term; rows without a checkbox and optional terms
		// are skipped, so an empty list gives true.
		for (int i = 0; i < termsContainer.getChildCount(); i++) {
			View row = termsContainer.getChildAt(i);
			View source = row.findViewById(ViewIds.termCheckBox);
			if (source instanceof CheckBox) {
				CheckBox cb = (CheckBox) source;
				SpecialTermsAcceptElements data = (SpecialTermsAcceptElements) cb.getTag();
				if (data.isRequired()) {
					if (!cb.isChecked()) {
						enabled = false;
						break;
					}
				}
			}
		}
		return enabled;
	}

	private void updateSubmitLabel() {
		// The label waits for a ready basket; {price} takes the total price text and {currency}
		// becomes empty.
		if (!BasketManager.isReady()) return;
		String terms = getString(StringIds.submitPriceLabel);
		terms = terms.replace("{price}", BasketManager.getBasket().getTotalPriceText());
		terms = terms.replace("{currency}", "");

		if (submitButton != null) {
			submitButton.setText(terms);
		}
	}

	private void bindSubmitClick() {
		// This first enabled state covers only the terms; the seat check joins in from refresh and
		// from checkbox changes.
		submitButton.setEnabled(allRequiredAccepted());
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSectionHost().onProceed();
			}
		});
	}

	private void populateTerms() {
		// Rows must exist before bindSubmitClick reads their checkboxes.
		setupTerms();
		bindSubmitClick();
	}

	private View createTermsRow(final SpecialTermsAcceptElements terms) {
		LinearLayout row = (LinearLayout) getLayoutInflater().inflate(LayoutIds.termsRow, termsContainer, false);

        final CheckBox termsAccept = (CheckBox) row.findViewById(ViewIds.termCheckBox);
        // The starting state comes from the term's own checked flag; each later toggle
        // re-evaluates the submit button.
        termsAccept.setChecked(terms.isChecked());
        termsAccept.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmitState();
            }
        });
        termsAccept.setTag(terms);

        final TextView termsText = (TextView) row.findViewById(ViewIds.termDescription);
        TypedValue typedValue = new TypedValue();
        // Resolves a theme attribute whose data is passed to SpanUtils along with the clickable
        // title.
        getActivity().getTheme().resolveAttribute(LayoutIds.layoutTwo, typedValue, true);
        int webViewColor = typedValue.data;

		// A null or zero article id gives plain text; otherwise the title becomes a link that
		// opens the article inline in a dialog or, for non-inline terms, in a browser at the
		// locality's base URL plus /article/ and the id, such as base/article/42.
		if(terms.getArticle().getId() == null || terms.getArticle().getId() == 0) {
			termsText.setText(getString(StringIds.termsAcceptLabel)
					.replace("{terms_of_use}", terms.getArticle().getTitle()));
		}else {
			SpanUtils.setClickableText(getContext(), termsText, StringIds.termsAcceptLabel, terms.getArticle().getTitle(), "{terms_of_use}", new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (terms.isInline()) {
						QuavaniaArticleWebPageDialogActivity.startWithId(getActivity(), terms.getArticle().getId());
					} else {
						String url = getPerformance().getLocality().getBaseUrl() + "/article/" + terms.getArticle().getId();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
				}
			}, webViewColor);
		}


		return row;
    }

	private void setupTerms() {
		// Clearing first keeps rows from piling up if the terms are populated again.
		termsContainer.removeAllViews();
		for (SpecialTermsAcceptElements item : getPerformance().getSpecialElements()) {
			View row = createTermsRow(item);
			termsContainer.addView(row);
		}

	}

    @Override
	public void fillPayload(PickupPayload model) {
		// Builds comma-separated key:boolean pairs with no surrounding braces, such as "a":true,
		// "b":false; no terms give an empty string.
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < termsContainer.getChildCount(); i++) {
			View row = termsContainer.getChildAt(i);
			View source = row.findViewById(ViewIds.termCheckBox);
			if (source instanceof CheckBox) {
				CheckBox cb = (CheckBox) source;
				SpecialTermsAcceptElements data = (SpecialTermsAcceptElements) cb.getTag();
				if (json.length() > 0) json.append(", ");
				json.append("\"").append(data.getKey()).append("\":")
						.append(cb.isChecked() ? "true" : "false");
			}
		}
		model.setSpecialTermsValues(json.toString());
	}

	@Override
	public void refresh() {
		// Keeps the price label and button state in step with basket changes once the activity is
		// created.
		if (isActivityCreated()) {
			updateSubmitLabel();
			updateSubmitState();
		}
	}
}
