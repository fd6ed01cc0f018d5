/*
 * Logs a user in with Google Sign-In. onCreate builds a client that asks for an ID token and the
 * email, the button launches its sign-in activity with request code 454, and onActivityResult
 * passes the result to handleSignInResult. On success the ID token goes to user/Login with code
 * 1471, so onResponse routes the reply to GooglePlusResponseHandler. saveCredentials stores the
 * token, email and service name in preferences. clearState reads that stored token back and clears
 * it from Google's token cache on a background thread.
 */
package sk.quavania.android.base.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import com.google.android.gms.tasks.Task;

import app.purchase.core.PurchaseLibrary;
import app.basket.BasketManager;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.base.BaseApplication;

import java.io.IOException;

import sk.quavania.android.purchase.entities.UserInfo;
import sk.quavania.library.Locality;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.utils.AppConfig;

public class LoginGooglePlusService extends AbstractLoginService {

    /**
     * ---------------------------------------------------------------------------
     * RES
     */
    private View rootView;
    private View signInButton;


    /**
     * ---------------------------------------------------------------------------
     * CONSTANTS
     */
    private static final String LOGIN_URL = AppConfig.BASE_URL + "user/Login";

    /**
     * ---------------------------------------------------------------------------
     * ATTRIBUTES
     **/
    private String token;
    /**
     * Read from the signed-in account together with token and stored by saveCredentials.
     */
    String email;
    /**
     * Created in onCreate, which runs before onCreateView wires up the button that uses it.
     */
    GoogleSignInClient signInClient;

    /**
     * ---------------------------------------------------------------------------
     * HELPERS
     */
    private Request createLoginRequest() {
        Request request = new Request(LOGIN_URL, UserInfo.class);
        request.setMethod(2);
        request.setCode(1471);

        // The body is built by text replacement around the Google ID token. For example, token t1
        // gives {"Token" : "t1", "Type": "LoginGooglePlusV2DTO"}.
        String data = "{\"Token\" : \"{token}\", \"Type\": \"LoginGooglePlusV2DTO\"}"
                .replace("{token}", token);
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

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was canceled. Both cases are
            // reported as error 400, with the status code written to the log.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            token = account.getIdToken();
            email = account.getEmail();
            startLogin();
        } catch (ApiException e) {
            Log.w("LoginGooglePlusService", "signInResult:failed code=" + e.getStatusCode());
            notifyLoginError(this, 400);
        }
    }

    private void setupSignInButton() {
        signInButton = rootView.findViewById(ViewIds.google_sign_in_button);
        // The listener is a field initialised when the object is constructed, so it already exists
        // here.
        signInButton.setOnClickListener(signInClickListener);
    }

    private void startLogin() {
        notifyLoginStarted(this);
        makeRequest(createLoginRequest());
    }

    /**
     * ---------------------------------------------------------------------------
     * LISTENERS
     */
    private View.OnClickListener signInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent signInIntent = signInClient.getSignInIntent();
            // Request code 454 is matched in onActivityResult to pick this result out from other
            // activity results.
            startActivityForResult(signInIntent, 454);
        }
    };

    /**
     * ---------------------------------------------------------------------------
     * RESPONSE
     */
    private class GooglePlusResponseHandler extends RequestQueue.EmptyResponseProcessor {
        public GooglePlusResponseHandler(Response response) {
            super(response);
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            notifyLoginError(LoginGooglePlusService.this, 10);
            // Connection and status errors also clear the stored token through clearState. An
            // invalid reply only reports -1.
            clearState(LoginGooglePlusService.this.getContext());
        }

        @Override
        protected void onInvalidResponse() {
            super.onInvalidResponse();
            notifyLoginError(LoginGooglePlusService.this, -1);
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            super.onStatusError(resultStatus);
            notifyLoginError(LoginGooglePlusService.this, 400);
            clearState(LoginGooglePlusService.this.getContext());
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            completeLogin(LoginGooglePlusService.this, (UserInfo) responseObject.getReturnedObject());
        }
    }

    /**
     * ---------------------------------------------------------------------------
     * LIFECYCLE
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 454) {
            // If data carries a failure, the task fails and handleSignInResult reports it.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            handleSignInResult(task);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Asks Google for an ID token for this server client id and for the email address.
        // handleSignInResult reads both.
        builder.requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
        builder.requestEmail();
        GoogleSignInOptions signInOptions = builder.build();
        signInClient = GoogleSignIn.getClient(getContext(), signInOptions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        final int layoutId = isCompactLayout() ?
                LayoutIds.login_google_compact :
                LayoutIds.login_google;

        rootView = inflater.inflate(layoutId, container, false);
        setupSignInButton();

        return rootView;
    }

    @Override
    public void onResponse(Response response) {
        if (response.getRequest().getCode() == 1471) {
            new GooglePlusResponseHandler(response).process();
        } else {
            super.onResponse(response);
        }
    }

    @Override
    public LoginServiceType getServiceType() {
        return LoginServiceType.googlePlus;
    }

    @Override
    protected void clearState(Context context) {
        // Does nothing unless a token was saved. The stored token is copied into the token field
        // before the task starts, because the background task reads that field.
        if (getPreferences().contains("token")) {
            token = getPreferences().getString("token", null);
            new TokenRegistrationTask().execute();
        }
    }

    @Override
    protected void saveCredentials(Context context, UserInfo info) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("token", token);
        editor.putString("email", email);
        // Stores the enum name, for example googlePlus. commit writes synchronously, so the values
        // are persisted before this method returns.
        editor.putString("usedService", getServiceType().name());
        editor.commit();
    }

    private class TokenRegistrationTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // clearToken blocks and must not run on the main thread, which is why it runs in
                // doInBackground. It reads the token field at run time. GoogleAuthException and
                // IOException are only printed.
                com.google.android.gms.auth.GoogleAuthUtil.clearToken(BaseApplication.getAppContext(), token);
            } catch (com.google.android.gms.auth.GoogleAuthException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
