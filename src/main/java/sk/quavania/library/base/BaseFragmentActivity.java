/*
 * Provides the same lifecycle-bound request queue and shared error dialog on top of
 * FragmentActivity, without developer console hooks, toasts or transaction sending. Each error
 * display path ends in showErrorDialog, which stores the finish flag that onErrorDialogDismiss
 * checks when the dialog closes.
 */
package sk.quavania.library.base;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseTransaction;
import sk.quavania.library.ui.dialog.ErrorDialog;

public abstract class BaseFragmentActivity extends FragmentActivity implements RequestQueue.ResponseListener,
		ErrorDialog.ErrorDialogListener {
	RequestQueue connection;
	protected ErrorDialog errorDialog;
	private boolean finishOnDismiss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connection = new RequestQueue();
		connection.restoreStateFromActivity(savedInstanceState, this);
		initErrorDialog();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		connection.saveState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		connection.detach();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		connection.attachListener(this);
	}

	private void initErrorDialog() {
		errorDialog = (ErrorDialog) getSupportFragmentManager().findFragmentByTag("errorDialog");
		// A dialog already registered under the tag is reused; otherwise a new one is created. In
		// both cases this activity becomes its listener.
		if (errorDialog == null)
			errorDialog = new ErrorDialog();
		errorDialog.setErrorDialogListener(this);
	}

	public void hideSoftKeyboard() {
		InputMethodManager inputManager =
				(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		View v = getCurrentFocus();
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (v != null) {
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void makeRequest(Request request) {
		connection.sendRequest(request);
	}

	public void showErrorResources(int htmlTitle, int htmlMessage) {
		showErrorResourcesWithFinish(htmlTitle, htmlMessage, false);
	}

	public void showMessageResource(int message) {
		showError("", getString(message));
	}

	public void showErrorResourcesWithFinish(int htmlTitle, int htmlMessage, boolean finish) {
		// getText returns a possibly styled CharSequence, and toString keeps only its characters,
		// so the dialog receives plain strings.
		showErrorDialog(getText(htmlTitle).toString(), getText(htmlMessage).toString(), finish);
	}

	public void showError(String htmlTitle, String htmlMessage) {
		showErrorDialog(htmlTitle, htmlMessage, false);
	}

	public void showErrorDialog(String htmlTitle, String htmlMessage, boolean finish) {
		finishOnDismiss = finish;
		errorDialog.setTitle(htmlTitle);
		errorDialog.setMessage(htmlMessage);
		errorDialog.show(getSupportFragmentManager());
	}

	@Override
	public void onErrorDialogDismiss() {
		// Reads the flag stored by the latest showErrorDialog call. For example, showError always
		// stores false, so closing that dialog leaves the activity open.
		if (finishOnDismiss) {
			finish();
		}
	}

	@Override
	public void onResponse(Response r) {
	}

	@Override
	public void onResponseTransaction(ResponseTransaction data) {
	}
}
