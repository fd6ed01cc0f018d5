/*
 * Logs the user out as soon as it opens. onCreate queues a request tagged 456 to the logout
 * endpoint, and onResponse hands replies with that tag to LogoutResponseHandler. In both handler
 * paths the local session is cleared through PurchaseLibrary and the caller gets RESULT_OK.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;

import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.android.purchase.entities.EmptyObject;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.utils.AppConfig;

public class QuavaniaLogoutDialogActivity extends PurchaseActivity {

    private static final String LOGOUT_URL = AppConfig.SERVER_URL + "user/logout";

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, QuavaniaLogoutDialogActivity.class), requestCode);
    }

    private void sendLogout() {
        Request request = new Request(LOGOUT_URL, EmptyObject.class);
        request.setMethod(2);
        // onResponse matches code 456. Replies with any other tag are ignored and are not passed
        // to the superclass.
        request.setCode(456);
        makeRequest(request);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_logout_dialog);
        sendLogout();
    }

    @Override
    public void onResponse(Response response) {
        if (response.getRequest().getCode() == 456) {
            new LogoutResponseHandler(response).process();
        }
    }

    private class LogoutResponseHandler extends RequestQueue.EmptyResponseProcessor {

        public LogoutResponseHandler(Response response) {
            super(response);
        }

        @Override
        protected boolean isHandled(int responseCode) {
            // This path receives a response code instead of a returned object. A user who is still
            // logged in is logged out locally anyway, and the caller gets RESULT_OK.
            if (PurchaseLibrary.getInstance().isLoggedIn()) {
                PurchaseLibrary.getInstance().logout();
                setResult(RESULT_OK);
                finish();
            }
            return true;
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            PurchaseLibrary.getInstance().logout();
            setResult(RESULT_OK);
            finish();
        }
    }
}
