/*
 * Signs the user in through the intent that PurchaseLibrary supplies, and waits on a bound service
 * when that step alone does not complete the login. onCreate launches the intent with request code
 * 383. If it returns OK and the user is already logged in, the activity closes with RESULT_OK. If
 * it returns OK without a login, the activity binds QuavaniaLoginFromAppTokenService and registers
 * as its listener. Any other result closes with the default result. onLoginResult then unbinds and
 * closes, and reports RESULT_OK only if the library now has a logged-in user.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;

import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.android.purchase.app.QuavaniaLoginFromAppTokenService;

public class QuavaniaLoginWaitingDialogActivity extends PurchaseActivity implements ServiceConnection,QuavaniaLoginFromAppTokenService.LoginListener {

    private void startTokenLogin() {
        // onActivityResult matches code 383 to recognise this result.
        startActivityForResult(PurchaseLibrary.getInstance().createTicketsIntent(), 383);
    }

    public static void start(Activity activity, int requestCode) {
        Intent i = new Intent(activity, QuavaniaLoginWaitingDialogActivity.class);
        activity.startActivityForResult(
                i,
                requestCode);
    }

    @Override
    public void onLoginResult(boolean waiting) {
        if (PurchaseLibrary.getInstance().isLoggedIn()) {
            setResult(RESULT_OK);
        }
        // Unbinding before finishing releases the connection made in onActivityResult.
        unbindService(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 383) {
            if (resultCode == RESULT_OK) {
                if (PurchaseLibrary.getInstance().isLoggedIn()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    bindService(new Intent(this, QuavaniaLoginFromAppTokenService.class), this, Context.BIND_AUTO_CREATE);
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_login_waiting_dialog);
        if (getIntent() != null) {
            startTokenLogin();
        } else {
            finish();
        }

    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast expects the local binder of the service in the same process. Registering as
        // listener is what lets the service call onLoginResult.
        QuavaniaLoginFromAppTokenService.LocalBinder binder = (QuavaniaLoginFromAppTokenService.LocalBinder) iBinder;
        binder.getService().setListener(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
