/*
 * Registration form fragment built on the login service base: it inflates a full or compact form,
 * enables the register button only while the terms box is checked, and validates email and
 * password locally before posting them. The request carries code 945, which onResponse uses to
 * route the answer to RegisterResponseTask; every other response goes to the inherited handler.
 * Outcomes reach the listener through the notify methods with numeric error codes, and a
 * successful registration clears the form.
 */
package sk.quavania.android.base.login;

import android.os.Bundle;
import android.text.InputType;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import app.mobile.shared.main.R;
import app.purchase.core.PurchaseLibrary;

import org.json.JSONObject;

import sk.quavania.android.purchase.activities.QuavaniaArticleWebPageDialogActivity;
import sk.quavania.android.purchase.entities.EmptyObject;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.RequestQueue.EmptyResponseProcessor;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.widget.Button;
import sk.quavania.library.ui.widget.CheckBox;
import sk.quavania.library.ui.widget.EditText;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.Toast;
import sk.quavania.library.utils.AppConfig;
import sk.quavania.library.utils.SpanUtils;

public class RegisterQuavaniaService extends LoginQuavaniaService {

	private static final String REGISTER_URL = AppConfig.BASE_URL + "user/register";

	Button registerButton;

	CheckBox termsCheckBox;
	
	private EditText emailField;
	private EditText passwordField;
	private View rootView;

	@Override
	protected void hidePassword() {
		// The selection is read before setInputType and put back after it, so changing the input
		// type keeps the cursor or selected range where the user left it. The inherited show and
		// hide buttons swap visibility so only one of them is shown at a time.
		int start = passwordField.getSelectionStart();
		int end = passwordField.getSelectionEnd();
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordField.setSelection(start, end);
		showPasswordButton.setVisibility(View.VISIBLE);
		hidePasswordButton.setVisibility(View.GONE);
	}

	@Override
	protected void showPassword() {
		// Mirror of hidePassword with the button visibility reversed; the selection is kept the
		// same way.
		int start = passwordField.getSelectionStart();
		int end = passwordField.getSelectionEnd();
		passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordField.setSelection(start, end);
		showPasswordButton.setVisibility(View.GONE);
		hidePasswordButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The compact flag set in onInflate picks the layout; bindViews needs rootView, so it runs
		// only after inflation.
		rootView = inflater.inflate(isCompactLayout() ? R.layout.layout_register_form_compact : R.layout.layout_register_form, container, false);

		bindViews();

		return rootView;
	}

	/**
	 * Responses are routed by request code, and anything not produced by the registration request
	 * goes to the inherited login handling.
	 */
	@Override
	public void onResponse(Response r) {
		// 945 is the request code of the registration request
		if (r.getRequest().getCode() == 945) new RegisterResponseTask(r).process();
		else super.onResponse(r);
	}

	private boolean validateInput() {
		String password = passwordField.getText().toString().trim();
		String email = emailField.getText().toString().trim();

		// Checks run in order and stop at the first failure, each with its own warning toast. Both
		// values are trimmed, so a password typed as "  abcdefg " counts as 7 characters and is
		// rejected by the length rule even though it passes the empty check.
		if (email.isEmpty() || password.isEmpty()) {
			Toast.makeWarningText(getContext(), R.string.fill_email_and_passowrd).show();
			return false;
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			Toast.makeWarningText(getContext(), R.string.enter_valid_email).show();
			return false;
		} else if (password.length() < 8) {
			Toast.makeWarningText(getContext(), R.string.password_must_contain_at_least_8_characters).show();
			return false;
		} else {
			return true;
		}
	}

	private void bindTermsLinks() {

		// Every change of the checkbox re-evaluates the register button, keeping it enabled only
		// while the terms are accepted.
		termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateRegisterButton();
			}
		});

		TextView termsInfoTextView = (TextView) rootView.findViewById(R.id.terms_info);
		// SpanUtils receives the agreement text, the anchor resource and the {terms_of_use} token
		// together with the span; clicking the span starts QuavaniaArticleWebPageDialogActivity
		// with the GTC alias.
		SpanUtils.setClickableSpan(getContext(), termsInfoTextView,
				R.string.i_agree_with_general_techs_and_cond_and_priv_policy,
				R.string.general_techs_and_cond_anchor,
				"{terms_of_use}",
				new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						QuavaniaArticleWebPageDialogActivity.startWithAlias(getActivity(), "GTC");
					}
				});
	}

	/**
	 * Must run after rootView is inflated. The final updateRegisterButton call needs both the
	 * checkbox and the button assigned, and sets the starting state to disabled unless the box is
	 * already checked.
	 */
	private void bindViews() {
		passwordField = (EditText) rootView.findViewById(R.id.password);
		emailField = (EditText) rootView.findViewById(R.id.email);
		showPasswordButton = rootView.findViewById(R.id.show_password);
		showPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPassword();
			}
		});

		hidePasswordButton = rootView.findViewById(R.id.hide_password);
		hidePasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePassword();
			}
		});

		termsCheckBox = (CheckBox) rootView.findViewById(R.id.terms_checkbox);

		registerButton = (Button) rootView.findViewById(R.id.button_register);

		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attemptRegister();
			}
		});

		bindTermsLinks();
		updateRegisterButton();
	}

	private void updateRegisterButton() {
		registerButton.setEnabled(termsCheckBox.isChecked());
	}

	private void sendRegisterRequest() {

		String password = passwordField.getText().toString().trim();
		String email = emailField.getText().toString().trim();
		// The body is built from a template with both values escaped first, so quotes or
		// backslashes typed by the user stay inside the JSON strings. Code 945 is what onResponse
		// matches; locality is added as a query parameter, as in the push bind request.
		Request request = new Request(RegisterQuavaniaService.REGISTER_URL, EmptyObject.class);
		request.setCode(945);
		request.setMethod(2);

		request.setPath("{\"Email\": \"{email}\", \"Password\": \"{password}\"}".replace("{email}", escapeJson(email)).replace("{password}", escapeJson(password)));
		request.appendQuery("locality", PurchaseLibrary.getInstance().getLocality().getServerParam());
		makeRequest(request);
	}

	// escapes a value for use inside a JSON string literal
	private static String escapeJson(String value) {
		// JSONObject.quote returns the value wrapped in double quotes with special characters
		// escaped, and the substring drops those outer quotes: for the input a"b, quote yields
		// "a\"b" and the result is a\"b.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Validation runs before notifyLoginStarted, so the listener hears only about attempts that
	 * actually send a request.
	 */
	private void attemptRegister() {
		boolean validInput = validateInput();
		if (!validInput) return;
		notifyLoginStarted(this);
		sendRegisterRequest();
	}

	/**
	 * Maps the processor's outcomes to listener calls: a connection error reports 10, an existing
	 * account 101, and any other status or an unreadable response 103. Each override calls super
	 * first.
	 */
	private class RegisterResponseTask extends EmptyResponseProcessor {

		public RegisterResponseTask(Response r) {
			super(r);
		}

		@Override
		protected void onConnectionError() {
			super.onConnectionError();
			notifyLoginError(RegisterQuavaniaService.this, 10);
		}

		@Override
		protected void onFinished() {
			super.onFinished();
		}
		
		@Override
		protected void onInvalidResponse() {
			super.onInvalidResponse();
			notifyLoginError(RegisterQuavaniaService.this, 103);
			
		}

		@Override
		protected void onStatusError(ResultStatus status) {
			super.onStatusError(status);
			if (status == ResultStatus.Login_AlreadyExists) {
				notifyLoginError(RegisterQuavaniaService.this, 101);
			} else {
				notifyLoginError(RegisterQuavaniaService.this, 103);
			}
		}

		@Override
		protected void onSuccess(ResponseObject response) {

			// The form is cleared and the listener told login finished without going through
			// completeLogin, so no session, token or push binding is stored here.
			emailField.setText("");
			passwordField.setText("");

			notifyLoginFinished(RegisterQuavaniaService.this);
		}
	}
}
