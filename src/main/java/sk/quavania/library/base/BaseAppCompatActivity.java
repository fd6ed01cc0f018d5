/*
 * Gives app activities a request queue tied to the activity lifecycle and one reusable error
 * dialog. The queue is created and restored from saved state in onCreate, saved in
 * onSaveInstanceState, detached in onPause and given this activity as its listener again in
 * onPostResume. All error methods funnel into showErrorDialog, which records whether dismissal
 * should finish the activity, and onErrorDialogDismiss reads that flag. The response callbacks are
 * empty here, so subclasses override only the ones they need.
 */
package sk.quavania.library.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.RequestTransaction;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseTransaction;
import sk.quavania.library.dev.DevConsole;
import sk.quavania.library.ui.dialog.ErrorDialog;
import sk.quavania.library.ui.widget.Toast;

/**
 * Base activity with server connection and a shared error dialog.
 */

public abstract class BaseAppCompatActivity extends AppCompatActivity implements RequestQueue.ResponseListener,
		ErrorDialog.ErrorDialogListener {

	private RequestQueue connection;
	/**
	 * Set on every showErrorDialog call, so only the most recent dialog's choice decides whether
	 * dismissal finishes the activity.
	 */
	private boolean finishOnDismiss;
	protected ErrorDialog errorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connection = new RequestQueue();
		// This runs before any subclass onCreate code, so the queue is ready when subclasses send
		// requests there.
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
		DevConsole.onActivityPause(this);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The listener is attached in onPostResume rather than onResume, so it happens after
		// fragments have resumed. onPause detaches it again.
		connection.attachListener(this);
		DevConsole.onActivityResume(this);
	}

	/**
	 * @return the application context
	 */
	public Context getAppContext() {
		return getApplicationContext();
	}

	private void initErrorDialog() {
		// Reuses a dialog the fragment manager already holds under this tag, such as one restored
		// after recreation. The listener is set either way, so dismissal reaches this instance.
		errorDialog = (ErrorDialog) getSupportFragmentManager().findFragmentByTag("errorDialog");
		if (errorDialog == null) {
			errorDialog = new ErrorDialog();
		}

		errorDialog.setErrorDialogListener(this);
	}

	protected void showInfoToast(int strRes) {
		Toast.makeInfoText(getApplicationContext(), strRes).show();
	}

	public void hideSoftKeyboard() {
		InputMethodManager inputManager =
				(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		View v = getCurrentFocus();
		if (v != null) {
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void makeRequest(Request request) {
		connection.sendRequest(request);
	}

	public void makeRequestTransaction(RequestTransaction transaction) {
		connection.sendTransaction(transaction);
	}

	public void showErrorResources(int htmlTitle, int htmlMessage) {
		showErrorResourcesWithFinish(htmlTitle, htmlMessage, false);
	}

	public void showErrorResourcesWithFinish(int htmlTitle, int htmlMessage, boolean finish) {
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
