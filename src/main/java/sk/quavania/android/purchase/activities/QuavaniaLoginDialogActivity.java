/*
 * Signs the user in with email and password, and opens registration from a link inside the text.
 * The login button copies both fields, checks them, and queues a request tagged 1471. Its body
 * carries the credentials as JSON, and its query carries the locality and, when the basket has
 * one, the basket's user GUID. onResponse sends replies with that tag to LoginResponseHandler. On
 * success the handler stores a new PurchaseAppUser in PurchaseLibrary and returns RESULT_OK;
 * otherwise it shows an error chosen by the kind of failure.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.style.ClickableSpan;
import android.view.View;

import org.json.JSONObject;

import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseAppUser;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.basket.BasketManager;

import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.android.purchase.entities.UserInfo;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.widget.Button;
import sk.quavania.library.ui.widget.EditText;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.Toast;
import sk.quavania.library.utils.AppConfig;
import sk.quavania.library.utils.SpanUtils;

public class QuavaniaLoginDialogActivity extends PurchaseActivity {

    private static final String LOGIN_URL = AppConfig.SERVER_URL + "user/Login";

    private EditText emailField;
    private EditText passwordField;
    View hidePasswordButton;
    View showPasswordButton;
    /**
     * Filled from the input fields on each login tap. validateInputs and buildLoginRequest read
     * these copies, not the fields.
     */
    private String email;
    private String password;

    private boolean validateInputs() {
        // Only empty strings are rejected; input made only of spaces passes.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeWarningText(getAppContext(), StringIds.fill_login_credentials).show();
            return false;
        }
        return true;
    }

    private Request buildLoginRequest() {
        Request request = new Request(LOGIN_URL, UserInfo.class);
        request.setMethod(2);
        // Code 1471 is how onResponse recognises the reply and hands it to LoginResponseHandler.
        request.setCode(1471);
        // Values are JSON-quoted so that quotes or backslashes in the input keep the body valid
        request.setPath(String.format("{\"Email\": %s, \"Password\": %s, \"Type\": \"LoginQuavaniaDTO\"}",
                JSONObject.quote(email),
                JSONObject.quote(password)));
        request.appendQuery("locality", PurchaseLibrary.getInstance().getConfig().getLocality());
        // The basket GUID is added only when the basket manager is ready, a basket exists and that
        // basket has a GUID. If any of these is missing, the parameter is left out.
        if (BasketManager.isReady() && BasketManager.getBasket() != null && BasketManager.getBasket().getUserGuid() != null) {
            request.appendQuery("pseudoUserGuid", BasketManager.getBasket().getUserGuid());
        }
        return request;
    }

    private void initViews() {
        emailField = findViewById(ViewIds.email_input);
        passwordField = findViewById(ViewIds.password_input);

        showPasswordButton = findViewById(ViewIds.show_password_button);
        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassword();
            }
        });

        hidePasswordButton = findViewById(ViewIds.hide_password_button);
        hidePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePassword();
            }
        });

        Button loginButton = findViewById(ViewIds.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = emailField.getText().toString();
                password = passwordField.getText().toString();
                if (!validateInputs()) {
                    return;
                }
                performLogin();
            }
        });
        TextView createAccountText = findViewById(ViewIds.create_account_text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                QuavaniaRegisterDialogActivity.start(QuavaniaLoginDialogActivity.this);
            }
        };

        // The clickable span opens the registration dialog. It goes to SpanUtils together with the
        // create-account text, the link text and the {create} placeholder.
        SpanUtils.setClickablePart(
                this,
                createAccountText,
                StringIds.create_account_text,
                StringIds.create_account_link,
                "{create}",
                clickableSpan);

    }


    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, QuavaniaLoginDialogActivity.class), requestCode);
    }

    private void performLogin() {
        Request request = buildLoginRequest();
        makeRequest(request);
        // The keyboard is hidden and the loading indicator shown after the request is queued;
        // onFinished in the handler hides the indicator again.
        hideSoftKeyboard();
        showLoading();
    }

    protected void hidePassword() {
        // The selection is read before the input type changes and restored afterwards, so
        // switching visibility keeps the cursor where it was.
        int startSelection = passwordField.getSelectionStart();
        int endSelection = passwordField.getSelectionEnd();
        passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordField.setSelection(startSelection, endSelection);
        // Only one of the show and hide buttons is visible at a time; this method and showPassword
        // swap them.
        showPasswordButton.setVisibility(View.VISIBLE);
        hidePasswordButton.setVisibility(View.GONE);
    }

    protected void showPassword() {
        int startSelection = passwordField.getSelectionStart();
        int endSelection = passwordField.getSelectionEnd();
        passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setSelection(startSelection, endSelection);
        showPasswordButton.setVisibility(View.GONE);
        hidePasswordButton.setVisibility(View.VISIBLE);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_login_dialog);
        initViews();
    }

    @Override
    public void onResponse(Response response) {
        // Replies tagged 1471 go only to the login handler and skip the superclass; all other
        // replies go only to the superclass.
        if (response.getRequest().getCode() == 1471) {
            new LoginResponseHandler(response).process();
        } else {
            super.onResponse(response);
        }
    }

    private class LoginResponseHandler extends RequestQueue.EmptyResponseProcessor {

        public LoginResponseHandler(Response response) {
            super(response);
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            super.onStatusError(resultStatus);
            // An invalid-login status gets its own message. Any other status error, or a missing
            // response object, gets the general failure message.
            if (getResponseObject() != null && getResponseObject().getResultStatus() == ResultStatus.Login_Invalid) {
                showErrorResources(StringIds.error_title, StringIds.login_invalid);
            } else {
                showErrorResources(StringIds.error_title, StringIds.request_failed);
            }
        }

        @Override
        protected void onInvalidResponse() {
            super.onInvalidResponse();
            showErrorResources(StringIds.error_title, StringIds.request_failed);
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            // The returned UserInfo is wrapped and stored as the library's current user before the
            // activity closes with RESULT_OK.
            UserInfo userInfo = (UserInfo) responseObject.getReturnedObject();
            PurchaseAppUser user = new PurchaseAppUser(userInfo);
            PurchaseLibrary.getInstance().setPurchaseAppUser(user);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showErrorResources(StringIds.error_title, StringIds.connection_error);
        }

        @Override
        protected void onEmpty() {
            super.onEmpty();
            showErrorResources(StringIds.error_title, StringIds.request_failed);
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            // Hides the indicator that performLogin showed once the reply is done.
            hideLoading();
        }
    }

}
