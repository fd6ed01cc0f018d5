/*
 * Hosts the login, register and reset fragments declared in the dialog layout and acts as the
 * listener for all three. Their callbacks drive the loading indicator and the error dialogs. A
 * finished login starts the ticket sync service, returns RESULT_OK to the caller and closes the
 * dialog. The fragments are looked up by id, so the layout must be set before they are bound.
 */
package sk.quavania.android.base.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import sk.quavania.android.base.login.AbstractLoginService;
import sk.quavania.android.purchase.activities.QuavaniaRegisterDialogActivity;
import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.android.purchase.app.SyncMyTicketsService;

/**
 * Dialog hosting the login fragments.
 */
public class LoginDialogActivity extends PurchaseActivity implements AbstractLoginService.LoginServiceListener {

    /**
     * Starts the login dialog for result.
     */
    public static void start(Activity activity, int code) {
        Intent intent = new Intent(activity, LoginDialogActivity.class);
        // The caller gets the given request code back in its onActivityResult, with RESULT_OK only
        // after onLoginFinished.
        activity.startActivityForResult(intent, code);
    }

    AbstractLoginService loginFragment;
    AbstractLoginService registerFragment;
    AbstractLoginService resetFragment;

    /**
     * Must run after setContentView, because findFragmentById only finds fragments from the
     * inflated layout; if any of the three is missing, setListener throws on null. Each cast
     * requires that fragment to be an AbstractLoginService.
     */
    private void bindFragments() {
        loginFragment = (AbstractLoginService) getSupportFragmentManager().findFragmentById(ViewIds.login_fragment);
        loginFragment.setListener(this);

        registerFragment = (AbstractLoginService) getSupportFragmentManager().findFragmentById(ViewIds.register_fragment);
        registerFragment.setListener(this);
        resetFragment = (AbstractLoginService) getSupportFragmentManager().findFragmentById(ViewIds.reset_fragment);
        resetFragment.setListener(this);
    }

    @Override
    public void onLoginStarted(AbstractLoginService loginService) {
        showLoading();
    }

    @Override
    public void onLoginCanceled(AbstractLoginService loginService) {
        hideLoading();
    }

    @Override
    public void onLoginError(AbstractLoginService loginService, int errorCode) {
        hideLoading();

        // Only codes 10 and 200 have their own messages; any other code, for example 500, shows
        // the generic message under the same title.
        if (errorCode == 10) {
            showErrorResources(StringIds.login_error_title, StringIds.login_error_code_10);
        } else if (errorCode == 200) {
            showErrorResources(StringIds.login_error_title, StringIds.login_error_code_200);
        } else {
            showErrorResources(StringIds.login_error_title, StringIds.login_error_generic);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The register fragment gets every result, whatever its request code, so it must ignore
        // codes it did not start.
        super.onActivityResult(requestCode, resultCode, data);
        // dispatch activity result to the register fragment
        registerFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(true);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_login_dialog);

        // The fragments exist only after setContentView has inflated the layout above.
        bindFragments();

        // Open the registration dialog.
        findViewById(ViewIds.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuavaniaRegisterDialogActivity.start(LoginDialogActivity.this);
            }
        });
    }

    @Override
    public void onLoginFinished(AbstractLoginService loginService) {
        hideLoading();
        // Ticket sync is started before finish, while this activity is still a valid context.
        SyncMyTicketsService.start(this);
        setResult(RESULT_OK);
        finish();
    }
}
