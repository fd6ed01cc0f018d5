/*
 * Logs a user in from an email and app token, as both a started and a bound service.
 * onStartCommand reads the two extras and sends the login request through PurchaseLibrary, which
 * calls onResponse with the reply. onResponse hands code 11 replies to LoginTask. On success
 * LoginTask stores a PurchaseAppUser and queues SyncMyTicketsService; when isHandled is called it
 * logs out instead. In both cases the listener, set by a client through LocalBinder, gets the
 * result, and the service stops itself when processing finishes.
 */
package sk.quavania.android.purchase.app;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.purchase.core.PurchaseAppUser;
import app.purchase.core.PurchaseLibrary;

import sk.quavania.android.purchase.entities.UserInfo;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.PortalLibrary;
import sk.quavania.library.utils.AppConfig;

public class QuavaniaLoginFromAppTokenService extends Service implements PortalLibrary.ResponseCallback {

    /**
     * The {locality} placeholder is replaced in requestLogin with the server parameter of the
     * current locality.
     */
    private final static String loginUrl = AppConfig.baseUrl + "user/Login?locality={locality}";

    public interface LoginListener {
        public void onLoginResult(boolean success);
    }

    public class LocalBinder extends Binder {
        public QuavaniaLoginFromAppTokenService getService() {
            // Return this instance so clients can call public methods
            return QuavaniaLoginFromAppTokenService.this;
        }
    }

    /**
     * Returned by onBind; clients cast it to LocalBinder and call getService to reach setListener.
     */
    IBinder binder = new LocalBinder();

    private LoginListener listener;
    private String email;
    private String appToken;

    boolean loginInProgress;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent must carry both extras, because escapeJson calls replace on each value.
        email = intent.getExtras().getString("email");
        appToken = intent.getExtras().getString("appToken");
        requestLogin();
        // START_NOT_STICKY keeps the system from restarting the service with a null intent, which
        // the extras lookup above could not handle.
        return START_NOT_STICKY;
    }

    private void requestLogin() {
        String url = loginUrl.replace("{locality}", PurchaseLibrary.getInstance().getLocality().getServerParam());

        Request rq = new Request(url, UserInfo.class);
        rq.setMethod(2);
        // Code 11 is matched in onResponse to route the reply to LoginTask.
        rq.setCode(11);

        // Both values are escaped before substitution, so an email such as a"b is written as a\"b
        // and the body stays valid JSON.
        String loginTemplate = "{\"Email\": \"{email}\", \"Token\": \"{token}\", \"Type\": \"LoginReklamnyPartnerDTO\"}";
        rq.setPath(loginTemplate.replace("{email}", escapeJson(email)).replace("{token}", escapeJson(appToken)));
        PurchaseLibrary.getInstance().sendRequest(rq, this);
    }

    // escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        // Backslashes are escaped before quotes. In the reverse order, the backslash added for a
        // quote would be doubled again, and a quote would end up as \\".
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private class LoginTask extends RequestQueue.EmptyResponseProcessor {

        public LoginTask(Response response) {
            super(response);
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            // The service stops after every processed reply, whether it succeeded or not.
            stopSelf();
            loginInProgress = false;
        }

        @Override
        protected boolean isHandled(int code) {
            // For whatever code the base processor passes in, the user is logged out and the
            // listener is told false; returning true marks the code as handled.
            PurchaseLibrary.getInstance().logout();
            if (listener != null) {
                listener.onLoginResult(false);
            }
            return true;
        }

        @Override
        protected void onSuccess(ResponseObject resultObject) {
            super.onSuccess(resultObject);
            // The cast depends on the request being created with UserInfo.class in requestLogin.
            UserInfo userInfo = ((UserInfo) resultObject.getReturnedObject());
            PurchaseAppUser user = new PurchaseAppUser(userInfo.getUserName(), userInfo.getEmail(), userInfo.getToken());
            // The user is stored before the sync is queued, because the sync service checks
            // PurchaseLibrary.isLoggedIn before doing any work.
            PurchaseLibrary.getInstance().setPurchaseAppUser(user);
            // after login, start synchronizing data
            SyncMyTicketsService.start(QuavaniaLoginFromAppTokenService.this);
            if (listener != null) {
                listener.onLoginResult(true);
            }
        }
    }

    @Override
    public void onResponse(Response response) {
        // Replies with any other code are ignored.
        if (response.getRequest().getCode() == 11) {
            new LoginTask(response).process();
        }
    }
}
