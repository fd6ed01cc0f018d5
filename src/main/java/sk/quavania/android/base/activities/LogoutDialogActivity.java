/*
 * Logs the user out as soon as the dialog is created, in one or two server requests. If a push
 * device id is stored, that device is first unbound from push notifications, and logout is sent
 * only when the unbind response arrives. Otherwise logout is sent at once. Responses are told
 * apart by request code. The logout handler clears local login state for all login services,
 * returns RESULT_OK and closes the dialog.
 */
package sk.quavania.android.base.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.res.LayoutIds;
import app.base.BaseApplication;
import app.purchase.core.PurchaseLibrary;

import sk.quavania.android.base.login.AbstractLoginService;
import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.android.purchase.entities.EmptyObject;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.utils.AppConfig;

public class LogoutDialogActivity extends PurchaseActivity {

    private static final String logoutUrl = AppConfig.BASE_URL + "user/logout";
    /**
     * The {deviceId} placeholder is filled in by unbindOrLogout before the request is built.
     */
    private static final String unbindUrl = AppConfig.BASE_URL + "user/pushNotification/unbind/{deviceId}";

    private void requestLogout() {
        Request request = new Request(logoutUrl, EmptyObject.class);
        request.setMethod(2);
        request.setCode(REQUEST_LOGOUT);
        sendRequest(request);
    }

    public static void start(Activity activity, int code) {
        Intent intent = new Intent(activity, LogoutDialogActivity.class);
        activity.startActivityForResult(intent, code);
    }

    private void unbindOrLogout() {
        // A null or an empty device id both skip the unbind step and go straight to logout.
        if (getAppState().getPushDeviceId() != null && !getAppState().getPushDeviceId().isEmpty()) {
            // unregister from push notifications
            Request request = new Request(unbindUrl.replace("{deviceId}", getAppState().getPushDeviceId()), EmptyObject.class);
            // push notification locality
            request.appendQuery("locality", PurchaseLibrary.getInstance().getConfig().getLocality());
            // The code REQUEST_UNBIND is what lets onResponse chain the logout request after this
            // one.
            request.setCode(REQUEST_UNBIND);
            request.setMethod(1);
            sendRequest(request);
        } else {
            requestLogout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_logout_dialog);
        unbindOrLogout();
    }

    @Override
    public void onResponse(Response response) {
        // The unbind response is not inspected: any response carrying the unbind code leads to the
        // logout request. Responses with other codes are ignored.
        if (response.getRequest().getCode() == REQUEST_UNBIND) {
            requestLogout();
        } else if (response.getRequest().getCode() == REQUEST_LOGOUT) {
            new LogoutResponseHandler(response).process();
        }
    }

    protected BaseApplication getAppState() {
        // The cast requires the application object to be a BaseApplication.
        return (BaseApplication) getAppContext().getApplicationContext();
    }

    /**
     * Runs the logout response through the queue's empty-response processor, which calls back
     * onFinished and onSuccess.
     */
    private class LogoutResponseHandler extends RequestQueue.EmptyResponseProcessor {

        public LogoutResponseHandler(Response response) {
            super(response);
        }

        @Override
        protected void onFinished() {
            super.onFinished();

            // With forced logout enabled, local logout and RESULT_OK happen here as well as in
            // onSuccess. The dialog then closes without depending on the success callback.
            if (PurchaseLibrary.getInstance().isForcedLogoutEnabled()) {
                AbstractLoginService.logoutAll(getAppContext());

                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            // Local logout happens only after the server accepted the request, and only then is
            // RESULT_OK returned.
            AbstractLoginService.logoutAll(getAppContext());

            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * These request codes let onResponse tell the logout response apart from the unbind response.
     */
    private static final int REQUEST_LOGOUT = 456;
    private static final int REQUEST_UNBIND = 455;
}
