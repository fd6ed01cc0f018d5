/*
 * Login screen that hosts three login-service fragments from its layout and listens to each of
 * them. Each service reports start, cancel, error and finish, which show or hide the loading
 * overlay, show an error message, or complete the login. After a successful login, ticket sync
 * starts and the screen either opens the timeline or just closes, depending on returnAfterLogin.
 * That flag comes from the intent on first launch and from the saved state afterwards. The
 * background image is set in onStart and cleared in onStop.
 */
package sk.quavania.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import sk.quavania.android.R;
import sk.quavania.android.base.login.AbstractLoginService;
import sk.quavania.android.purchase.app.SyncMyTicketsService;
import sk.quavania.library.base.BaseAppCompatActivity;
import sk.quavania.library.ui.widget.ImageView;

public class LoginActivity extends BaseAppCompatActivity implements AbstractLoginService.LoginServiceListener {

	/**
	 * Fragments found by id in login_activity_main, so they exist only after setContentView.
	 */
	AbstractLoginService quavaniaService;
	AbstractLoginService googlePlusService;
	AbstractLoginService facebookService;

	ImageView backgroundView;

	/**
	 * When true, a finished login only closes this screen and returns to the previous one instead
	 * of opening the timeline.
	 */
	boolean returnAfterLogin;

	protected void openTimeline() {
		TimelineActivity.start(this);
	}

	private void hideLoading() {
		findViewById(R.id.loading).setVisibility(View.GONE);
	}

	/**
	 * Must run after setContentView; each found fragment is cast to AbstractLoginService and given
	 * this activity as its listener.
	 */
	private void initServices() {

		quavaniaService = (AbstractLoginService) getSupportFragmentManager().findFragmentById(R.id.login_quavania_service);
		quavaniaService.setListener(this);

		googlePlusService = (AbstractLoginService) getSupportFragmentManager().findFragmentById(R.id.login_googleplus_service);
		googlePlusService.setListener(this);

		facebookService = (AbstractLoginService) getSupportFragmentManager().findFragmentById(R.id.login_facebook_service);
		facebookService.setListener(this);
	}

	/**
	 * A saved Bundle takes priority over the intent extras; with neither present, the flag stays
	 * false.
	 */
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			returnAfterLogin = savedInstanceState.getBoolean("returnAfterLogin");
		} else if (getIntent() != null && getIntent().getExtras() != null) {
			returnAfterLogin = getIntent().getExtras().getBoolean("returnAfterLogin");
		}
	}

	private void initViews() {
		backgroundView = (ImageView) findViewById(R.id.app_background);

		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				RegisterActivity.launch(LoginActivity.this);
			}
		});
	}

	private void showLoading() {
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
	}

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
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

		// Error code 10 shows the connection-error text, 200 shows the credentials text, and any
		// other code shows the generic error text.
		if(errorCode == 10) showErrorResources(R.string.dialog_error_title, R.string.dialog_error_connection_error);
		else if(errorCode == 200) showErrorResources(R.string.dialog_error_title, R.string.login_error_credentials);
		else showErrorResources(R.string.dialog_error_title, R.string.dialog_error_text);
	}

	/**
	 * Activity results are passed on only to the Google Plus service.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		googlePlusService.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The state is restored before the layout is set; initViews and initServices both come
		// after setContentView because they look up views and fragments in it.
		restoreState(savedInstanceState);
		setContentView(R.layout.login_activity_main);
		initViews();
		initServices();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("returnAfterLogin", returnAfterLogin);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The background drawable is loaded only while the screen is visible and is released again
		// in onStop.
		backgroundView.setImageResource(R.drawable.app_background);
	}

	@Override
	protected void onStop() {
		super.onStop();
		backgroundView.setImageDrawable(null);
	}

	/**
	 * The loading overlay is hidden and ticket sync is started before the screen closes; the
	 * timeline opens only when the caller did not ask to return.
	 */
	@Override
	public void onLoginFinished(AbstractLoginService loginService) {
		hideLoading();
		
		SyncMyTicketsService.start(this);

		if (!returnAfterLogin) {
			openTimeline();
		}

		finish();
	}

}
