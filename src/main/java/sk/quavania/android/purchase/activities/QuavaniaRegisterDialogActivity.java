/*
 * Ties a registration fragment declared in the layout to this activity's loading and dialog
 * helpers. In onCreate the activity registers itself as the fragment's listener. It then shows
 * loading when a request starts, hides it in each of the other callbacks, and maps the outcome to
 * a title and message pair.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import sk.quavania.android.R;
import sk.quavania.android.base.login.AbstractLoginService;
import sk.quavania.android.purchase.app.PurchaseActivity;

/**
 * Registration dialog opened from the login dialogs. It hosts the registration form and closes
 * after the success message.
 */
public class QuavaniaRegisterDialogActivity extends PurchaseActivity implements AbstractLoginService.LoginServiceListener {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, QuavaniaRegisterDialogActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, because the fragment with id
        // register_quavania_service exists only after that. The cast throws if the fragment is not
        // an AbstractLoginService.
        setContentView(R.layout.register_dialog_activity);
        ((AbstractLoginService) getSupportFragmentManager().findFragmentById(R.id.register_quavania_service)).setListener(this);
    }

    @Override
    public void onLoginStarted(AbstractLoginService serviceInstance) {
        // Matched by hideLoading in each of the three other callbacks.
        showLoading();
    }

    @Override
    public void onLoginCanceled(AbstractLoginService serviceInstance) {
        hideLoading();
    }

    /**
     * The codes are those of RegisterQuavaniaService: 10 connection error, 101 e-mail already
     * used, any other a failed registration.
     */
    @Override
    public void onLoginError(AbstractLoginService serviceInstance, int errorId) {
        // Loading is hidden before any dialog is shown, whichever branch follows.
        hideLoading();
        // For example, errorId 101 picks the "e-mail already used" pair, while 5 or 0 fall to the
        // generic failure pair.
        if (errorId == 10) {
            showErrorResources(R.string.dialog_error_title, R.string.dialog_error_connection_error);
        } else if (errorId == 101) {
            showErrorResources(R.string.register_info_register_error_email_already_used_title, R.string.register_info_register_error_email_already_used);
        } else {
            showErrorResources(R.string.register_info_register_error_other_title, R.string.register_info_register_error_other);
        }
    }

    @Override
    public void onLoginFinished(AbstractLoginService serviceInstance) {
        hideLoading();
        // Success goes through the same dialog helper as the errors, with the success title and
        // text, and the finishing variant with true.
        showErrorResourcesWithFinish(R.string.register_info_register_success_title, R.string.register_info_register_success, true);
    }
}
