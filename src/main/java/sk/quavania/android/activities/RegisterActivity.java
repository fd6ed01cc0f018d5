/*
 * Hosts a registration screen whose work is done by a login-service fragment declared in the
 * layout. The activity registers itself as that fragment's listener and turns its callbacks into a
 * loading indicator and result dialogs. onCreate must inflate the layout before the fragment and
 * background view are looked up. The background image is set in onStart and cleared in onStop, so
 * the drawable is dropped while the screen is not visible.
 */
package sk.quavania.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import sk.quavania.android.R;
import sk.quavania.android.base.login.AbstractLoginService;
import sk.quavania.library.base.BaseAppCompatActivity;
import sk.quavania.library.ui.widget.ImageView;

public class RegisterActivity extends BaseAppCompatActivity implements AbstractLoginService.LoginServiceListener {
    ImageView backgroundView;
    AbstractLoginService loginFragment;

    public static void launch(Activity context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity_main);
        findBackgroundView();
        setupLoginFragment();
    }

    /**
     * Needs the layout inflated first. The cast fails if the fragment with this id is not an
     * AbstractLoginService.
     */
    private void setupLoginFragment() {
        loginFragment = (AbstractLoginService)getSupportFragmentManager().findFragmentById(R.id.register_quavania_service);
        loginFragment.setListener(this);
    }

    private void findBackgroundView() {
        backgroundView = (ImageView)findViewById(R.id.app_background);
    }

    @Override
    protected void onStart() {
        super.onStart();
        backgroundView.setImageResource(R.drawable.app_background);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the background drawable while stopped. onStart sets it again.
        backgroundView.setImageDrawable(null);
    }

    @Override
    public void onLoginStarted(AbstractLoginService fragment) {
        showLoading();
    }

    @Override
    public void onLoginFinished(AbstractLoginService fragment) {
        // Each ending callback (finished, canceled, error) hides the indicator that onLoginStarted
        // showed.
        hideLoading();
        // Success is shown through the error-dialog helper, with success strings and the finish
        // flag set.
        showErrorResourcesWithFinish(R.string.register_info_register_success_title, R.string.register_info_register_success, true);
    }

    @Override
    public void onLoginCanceled(AbstractLoginService fragment) {
        hideLoading();
    }

    @Override
    public void onLoginError(AbstractLoginService fragment, int errorCode) {
        hideLoading();

        // 10: connection error, 101: e-mail already used, 103: other registration error
        if (errorCode == 10) {
            showErrorResources(R.string.dialog_error_title, R.string.dialog_error_connection_error);
        } else if (errorCode == 101) {
            showErrorResources(R.string.register_info_register_error_email_already_used_title, R.string.register_info_register_error_email_already_used);
        } else if (errorCode == 103) {
            showErrorResources(R.string.register_info_register_error_other_title, R.string.register_info_register_error_other);
        } else {
            showErrorResources(R.string.register_info_register_error_other_title, R.string.register_info_register_error_other);

        }
    }

    /**
     * The loading view is looked up each time rather than kept in a field.
     */
    private void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(R.id.loading).setVisibility(View.GONE);
    }
}
