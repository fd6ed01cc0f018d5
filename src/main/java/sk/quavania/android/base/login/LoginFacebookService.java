/*
 * Logs a user in through Facebook. It gets an access token, either one the SDK already holds when
 * onDeferredStart runs or one granted after the user taps the login button, and sends it to the
 * server's user/Login endpoint. The outcome is reported through the AbstractLoginService notify
 * and complete calls. Requests carry code 1471 so onResponse can route their replies to
 * FacebookResponseHandler, which maps connection, invalid-reply and status failures to error codes
 * 10, -1 and 300. callbackManager must be set before onActivityResult runs: onCreate sets it, and
 * each button tap replaces it.
 */
package sk.quavania.android.base.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.purchase.core.PurchaseLibrary;
import app.basket.BasketManager;
import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.Arrays;
import java.util.List;

import sk.quavania.android.purchase.entities.UserInfo;
import sk.quavania.library.Locality;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.utils.AppConfig;

public class LoginFacebookService extends AbstractLoginService implements FacebookCallback<LoginResult> {

    /**
     * ---------------------------------------------------------------------------
     * CONSTANTS
     */
    private static final String LOGIN_URL = AppConfig.BASE_URL + "user/Login";

    /**
     * ---------------------------------------------------------------------------
     * ATTRIBUTES
     **/
    private CallbackManager callbackManager;
    private final List<String> readPermissions = Arrays.asList("email");
    /**
     * Set by onDeferredStart or onSuccess. createLoginRequest pastes it into the body, so it has
     * to be set before startLogin runs.
     */
    private String accessToken;

    /**
     * ---------------------------------------------------------------------------
     * RES
     */

    private View rootView;
    private View loginButton;

    @Override
    protected void onDeferredStart() {
        // Reuses a token the Facebook SDK already holds. If there is none, the attempt is reported
        // as canceled.
        AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
        if (fbAccessToken != null) {
            accessToken = fbAccessToken.getToken();
            fbAccessToken.getExpires();

            startLogin();
        } else {
            notifyLoginCanceled(this);
        }
    }

    private void setupLoginButton() {
        loginButton = rootView.findViewById(ViewIds.facebook_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a fresh CallbackManager and registers it with LoginManager. The
                // result delivered through onActivityResult then reaches this class's onSuccess,
                // onCancel or onError.
                callbackManager = CallbackManager.Factory.create();

                LoginManager loginManager = LoginManager.getInstance();
                loginManager.registerCallback(callbackManager, LoginFacebookService.this);
                // Logging out first drops any cached Facebook session, so the login flow starts
                // over.
                loginManager.logOut();
                loginManager.logInWithReadPermissions(LoginFacebookService.this, readPermissions);
            }
        });
    }

    /**
     * Listeners are notified before the request is queued. The reply arrives later in onResponse.
     */
    private void startLogin() {
        notifyLoginStarted(this);
        makeRequest(createLoginRequest());
    }

    private Request createLoginRequest() {
        Request request = new Request(LOGIN_URL, UserInfo.class);
        request.setMethod(2);
        // Code 1471 is the value onResponse checks to route the reply to FacebookResponseHandler.
        request.setCode(1471);



        // The body is built by text replacement. For example, token abc gives {"Token" : "abc",
        // "Type": "LoginFacebookDTO"}.
        String data = "{\"Token\" : \"{token}\", \"Type\": \"LoginFacebookDTO\"}"
                .replace("{token}", accessToken);
        request.setPath(data);

        //----------------------------------------------------------------------
        // LOCALITY
        Locality locality = PurchaseLibrary.getInstance().getLocality();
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

    /**
     * ---------------------------------------------------------------------------
     * RESPONSE
     */
    private class FacebookResponseHandler extends RequestQueue.EmptyResponseProcessor {
        public FacebookResponseHandler(Response response) {
            super(response);
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            // Error codes passed on are 10 for a connection failure, -1 for an unreadable reply
            // and 300 for a server status error.
            notifyLoginError(LoginFacebookService.this, 10);
        }

        @Override
        protected void onInvalidResponse() {
            super.onInvalidResponse();
            notifyLoginError(LoginFacebookService.this, -1);
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            super.onStatusError(resultStatus);
            notifyLoginError(LoginFacebookService.this, 300);
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            // The cast matches the UserInfo class given to the Request constructor.
            completeLogin(LoginFacebookService.this, (UserInfo) responseObject.getReturnedObject());
        }
    }

    /**
     * ---------------------------------------------------------------------------
     * LIFECYCLE
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the activity result so LoginManager can call back into onSuccess, onCancel or
        // onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        final int layoutId = isCompactLayout() ?
                LayoutIds.login_facebook_compact :
                LayoutIds.login_facebook;

        rootView = inflater.inflate(layoutId, container, false);
        setupLoginButton();

        return rootView;
    }

    @Override
    public void onResponse(Response response) {
        // Only replies tagged 1471 are handled here. All others go to the base class.
        if (response.getRequest().getCode() == 1471) {
            new FacebookResponseHandler(response).process();
        } else {
            super.onResponse(response);
        }
    }

    @Override
    public void onCancel() {
        notifyLoginCanceled(this);
    }

    @Override
    protected void clearState(Context context) {
        // The logout runs inside the SDK initialisation callback, so it happens only once the SDK
        // is ready.
        FacebookSdk.sdkInitialize(getContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                LoginManager.getInstance().logOut();
            }
        });
    }

    @Override
    public void onError(FacebookException exception) {
        // Facebook-side failures reuse error code 300, the same code as a server status error.
        notifyLoginError(this, 300);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Keeps the newly granted token and sends it to the server immediately.
        accessToken = loginResult.getAccessToken().getToken();
        loginResult.getAccessToken().getExpires();

        startLogin();
    }

    @Override
    public LoginServiceType getServiceType() {
        return LoginServiceType.facebook;
    }
}
