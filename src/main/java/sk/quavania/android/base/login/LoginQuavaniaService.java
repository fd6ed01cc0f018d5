/*
 * Logs a user in with an email and password typed into the form. The login button copies both
 * fields, validateInput rejects empty ones with a warning toast, and startLogin sends them
 * JSON-escaped to user/Login with the current locality and any basket user guid. Replies tagged
 * 1471 go to QuavaniaResponseHandler, which reports invalid credentials as 200, other status
 * errors and unreadable replies as -1, and connection failures as 10. The show and hide buttons
 * switch the password field between masked and plain input while keeping the selection.
 */
package sk.quavania.android.base.login;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import app.purchase.core.PurchaseLibrary;
import app.basket.BasketManager;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import sk.quavania.android.purchase.entities.UserInfo;
import sk.quavania.library.Locality;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.widget.Button;
import sk.quavania.library.ui.widget.EditText;
import sk.quavania.library.ui.widget.Toast;
import sk.quavania.library.utils.AppConfig;

public class LoginQuavaniaService extends AbstractLoginService {

    /**
     * ---------------------------------------------------------------------------
     * RES
     */

    private EditText emailField;
    private EditText passwordField;
    /**
     * showPassword and hidePassword each leave one of these two buttons visible and the other
     * gone.
     */
    View showPasswordButton;
    View hidePasswordButton;

    /**
     * ---------------------------------------------------------------------------
     * CONSTANTS
     */
    private static final String LOGIN_URL = AppConfig.BASE_URL + "user/Login";

    /**
     * ---------------------------------------------------------------------------
     * ATTRIBUTES
     **/
    private String email;
    /**
     * Copied from the fields on each tap of the login button. The request body is built from these
     * values, not read from the views.
     */
    private String password;

    /**
     * ---------------------------------------------------------------------------
     * HELPERS
     */
    private boolean validateInput() {
        boolean result = true;

        // Empty means zero length, so a field holding only spaces passes this check.
        if (email.isEmpty() || password.isEmpty()) {
            result = false;
            Toast.makeWarningText(getContext(), StringIds.login_fields_empty_warning).show();
        }

        return result;
    }

    private Request createLoginRequest() {
        // Uses the locality currently set in PurchaseLibrary.
        return createRequestForLocality(PurchaseLibrary.getInstance().getLocality());
    }

    // escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        // quote wraps the value in double quotes and escapes quotes, backslashes and control
        // characters. The outer quotes are cut off because the template supplies its own, so a"b
        // becomes "a\"b" and then a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    private Request createRequestForLocality(Locality locality) {
        Request request = new Request(LOGIN_URL, UserInfo.class);
        request.setMethod(2);
        request.setCode(1471);

        String data = "{\"Email\": \"{email}\", \"Password\": \"{password}\", \"Type\": \"LoginQuavaniaDTO\"}"
                .replace("{email}", escapeJson(email)).replace("{password}", escapeJson(password));
        request.setPath(data);

        request.appendQuery("locality", locality.getServerParam());

        // When a basket is ready and has a user guid, the guid is sent as pseudoUserGuid.
        // Otherwise the parameter is left out.
        if (BasketManager.isReady() && BasketManager.getBasket() != null) {
            if (BasketManager.getBasket().getUserGuid() != null) {
                request.appendQuery("pseudoUserGuid", BasketManager.getBasket().getUserGuid());
            }
        }
        return request;
    }

    private void startLogin() {
        notifyLoginStarted(this);
        makeRequest(createLoginRequest());
        // The keyboard is hidden only after the request has been queued.
        hideSoftKeyboard();
    }

    /**
     * ---------------------------------------------------------------------------
     * RESPONSE
     */
    private class QuavaniaResponseHandler extends RequestQueue.EmptyResponseProcessor {
        public QuavaniaResponseHandler(Response response) {
            super(response);
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            notifyLoginError(LoginQuavaniaService.this, 10);
        }

        @Override
        protected void onInvalidResponse() {
            super.onInvalidResponse();
            notifyLoginError(LoginQuavaniaService.this, -1);
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            super.onStatusError(resultStatus);
            // Only a parsed reply whose status is Login_Invalid maps to 200. A missing reply
            // object or any other status gives -1.
            if (getResponseObject() != null &&  getResponseObject().getResultStatus() == ResultStatus.Login_Invalid) {
                notifyLoginError(LoginQuavaniaService.this, 200);
            } else {
                notifyLoginError(LoginQuavaniaService.this, -1);
            }
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            completeLogin(LoginQuavaniaService.this, (UserInfo) responseObject.getReturnedObject());
        }
    }

    protected void hidePassword() {
        // The selection is saved first because changing the input type can move the cursor, and it
        // is restored right after.
        int selectionStart = passwordField.getSelectionStart();
        int selectionEnd = passwordField.getSelectionEnd();

        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setSelection(selectionStart, selectionEnd);

        showPasswordButton.setVisibility(View.VISIBLE);
        hidePasswordButton.setVisibility(View.GONE);
    }

    protected void showPassword() {
        int selectionStart = passwordField.getSelectionStart();
        int selectionEnd = passwordField.getSelectionEnd();

        // without the text class the variation does not mask the input
        passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Restores the selection saved before the input type changed.
        passwordField.setSelection(selectionStart, selectionEnd);

        showPasswordButton.setVisibility(View.GONE);
        hidePasswordButton.setVisibility(View.VISIBLE);
    }

    /**
     * ---------------------------------------------------------------------------
     * LIFECYCLE
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        final int layoutId = isCompactLayout() ?
                LayoutIds.login_quavania_compact :
                LayoutIds.login_quavania;

        View v = inflater.inflate(layoutId, container, false);

        emailField = (EditText) v.findViewById(ViewIds.email_field);
        passwordField = (EditText) v.findViewById(ViewIds.password_field);

        showPasswordButton = v.findViewById(ViewIds.show_password_button);
        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPassword();
            }
        });
        hidePasswordButton = v.findViewById(ViewIds.hide_password_button);
        hidePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePassword();
            }
        });

        Button loginButton = (Button) v.findViewById(ViewIds.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = emailField.getText().toString();
                password = passwordField.getText().toString();

                // Stops here on empty input. validateInput has already shown the warning.
                if(!validateInput()) return;

                startLogin();
            }
        });

        View resetPassword = v.findViewById(ViewIds.reset_password);
        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return v;
    }

    @Override
    public void onResponse(Response response) {
        // Only replies tagged 1471 are handled here. All others go to the base class.
        if (response.getRequest().getCode() == 1471) {
            new QuavaniaResponseHandler(response).process();
        } else {
            super.onResponse(response);
        }
    }

    @Override
    public LoginServiceType getServiceType() {
        return LoginServiceType.booxy;
    }

    @Override
    protected void clearState(Context context) {
    }
}
