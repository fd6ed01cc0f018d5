/*
 * Collects the buyer's contact email for the purchase. Signed-in users see their account email and
 * a change button that asks the host to edit; signed-out users type an address. isComplete
 * validates the typed address and, if it is not yet confirmed, opens a confirmation dialog and
 * returns false; a RESULT_OK answer sets emailConfirmed and asks the host to proceed again. Any
 * edit to the field clears the confirmation, and fillPayload writes the account email or the
 * trimmed typed one.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.basket.PickupPayload;
import sk.quavania.android.purchase.activities.BuyTicketsConfirmEmailDialogActivity;
import sk.quavania.library.PortalLibrary;
import sk.quavania.library.ui.widget.EditText;
import sk.quavania.library.ui.widget.TextView;

public class EmailSection extends BuyTicketsSectionFragment {
	/**
	 * Request code that onActivityResult matches to recognise the confirmation dialog's answer.
	 */
	private static final int REQUEST_CONFIRM_EMAIL = 725;

	private View signedOutPanel;
	private View signedInPanel;

	private EditText emailField;
	private TextView signedInEmail;
	private boolean emailConfirmed;

	@Override
	protected void onContentReady(Bundle savedInstanceState) {
		super.onContentReady(savedInstanceState);
		setContentLayout(LayoutIds.contactSection);
		bindViews();
	}

	private void bindViews() {
		signedInPanel = findContainerView(ViewIds.addresContainer);
		signedOutPanel = findContainerView(ViewIds.signedOutViewGroup);
		emailField = (EditText) findContainerView(ViewIds.emailEditText);
		emailField.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reset on every text change, so a confirmation only covers the text that was
				// shown in the dialog.
				emailConfirmed = false;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		findContainerView(ViewIds.contactChangeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSectionHost().onEditRequested();
			}
		});
		signedInEmail = (TextView) findContainerView(ViewIds.signedInEmailTextView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are ignored; a cancelled dialog leaves emailConfirmed false, so the
		// next isComplete asks again.
		switch (requestCode) {
			case REQUEST_CONFIRM_EMAIL: {
				if (resultCode == Activity.RESULT_OK) {
					emailConfirmed = true;
					getSectionHost().onProceed();
				}
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the sign-in state on each resume so the visible panel matches it.
		refreshSignInState();
	}

	@Override
	public boolean isComplete() {
		// Checks run in order: signed-in users pass at once; otherwise the first failing check
		// either focuses the field or opens the confirmation dialog, so calling isComplete has
		// visible effects.
		if (PortalLibrary.getInstance().isLoggedIn()) {
			return true;
		} else if (!isEmailValid()) {
			emailField.requestFocus();
			return false;
		} else if (!emailConfirmed) {
			BuyTicketsConfirmEmailDialogActivity.start(EmailSection.this, REQUEST_CONFIRM_EMAIL, emailField.getText().toString().trim());
			return false;
		} else {
			return true;
		}
	}

	private boolean isEmailValid() {
		String value = emailField.getText().toString().trim();
		// Empty and malformed addresses get distinct error messages on the field;
		// Patterns.EMAIL_ADDRESS decides the format.
		if (value == null || value.isEmpty()) {
			emailField.setError(getString(StringIds.emptyEmailError));
			return false;
		} else {
			if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
				emailField.setError(getText(StringIds.invalidEmailError));
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public void fillPayload(PickupPayload model) {
		if (PortalLibrary.getInstance().isLoggedIn()) {
			model.setEmail(PortalLibrary.getInstance().getActiveUser().getEmail());
		} else {
			model.setEmail(emailField.getText().toString().trim());
		}
	}

	@Override
	public void refresh() {
		// Refreshes before onActivityCreated are skipped.
		if (isActivityCreated()) {
			refreshSignInState();
		}
	}

	private void refreshSignInState() {
		if (!PortalLibrary.getInstance().isLoggedIn()) {
			signedInPanel.setVisibility(View.GONE);
			signedOutPanel.setVisibility(View.VISIBLE);
		} else {
			signedInPanel.setVisibility(View.VISIBLE);
			signedOutPanel.setVisibility(View.GONE);
			signedInEmail.setText(PortalLibrary.getInstance().getActiveUser().getEmail());
		}
	}
}
