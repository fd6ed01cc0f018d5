package sk.quavania.library.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.RequestTransaction;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseTransaction;
import sk.quavania.library.ui.dialog.ErrorDialog;
import sk.quavania.library.ui.widget.Toast;

/**
 * Used to enrich standard {@link Fragment} with some functionality:
 * <ul>
 * <li> Communication with the server connection</li>
 * </ul>
 */
public abstract class BaseFragment extends Fragment implements RequestQueue.ResponseListener {
	RequestQueue connection;
	protected ErrorDialog errorDialog;
	private boolean fragmentReady;
	private FragmentReadyListener fragmentReadyListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connection = new RequestQueue();
		// Unlike the activities, no listener is passed here. It is attached only in onResume.
		connection.restoreState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		connection.saveState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		connection.detach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with detach in onPause.
		connection.attachListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// errorDialog stays null until this point, so showError must not be called before
		// onActivityCreated.
		initErrorDialog();
		// Set before the listener call so the listener already sees isFragmentReady() as true. The
		// flag is never reset.
		fragmentReady = true;
		// A listener set after this point is not called, so such callers should check
		// isFragmentReady().
		if (fragmentReadyListener != null) {
			fragmentReadyListener.onFragmentReady(this);
		}
	}

	protected void showInfoToast(int strRes) {
		Toast.makeInfoText(getActivity(), strRes).show();
	}

	protected void showWarningToast(int strRes) {
		Toast.makeWarningText(getActivity(), strRes).show();
	}

	public void showError(int htmlTitle, int htmlMessage) {
		showError(getString(htmlTitle), getString(htmlMessage));
	}

	public void showError(String title, String message) {
		errorDialog.setTitle(title);
		errorDialog.setMessage(message);
		// Uses the child fragment manager, the same one initErrorDialog searches, so a restored
		// dialog is found again.
		errorDialog.show(getChildFragmentManager());
	}

	/**
	 * Sends the transaction through this fragment's connection.
	 *
	 * @param request Request to be sent to the back-end
	 */
	public void makeRequestTransaction(RequestTransaction request) {
		connection.sendTransaction(request);
	}

	/**
	 * Sends the request through this fragment's connection.
	 *
	 * @param request Request to be sent to the back-end
	 */
	public void makeRequest(Request request) {
		connection.sendRequest(request);
	}

	/**
	 * Sends the requests as a transaction with the given id.
	 *
	 * @param transactionId Transaction ID
	 * @param request List of requests in the transaction
	 */
	public void makeRequestTransaction(int transactionId, Request... request) {
		connection.sendRequests(transactionId, request);
	}

	@Override
	public void onResponse(Response r) {
	}

	@Override
	public void onResponseTransaction(ResponseTransaction data) {
	}

	/**
	 * No dismiss listener is set, because this class does not implement ErrorDialogListener.
	 */
	private void initErrorDialog() {
		errorDialog = (ErrorDialog) getChildFragmentManager().findFragmentByTag("errorDialog");
		if (errorDialog == null) {
			errorDialog = new ErrorDialog();
		}
	}

	public void hideSoftKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getActivity() != null) {
			View v = getActivity().getCurrentFocus();
			if (v != null) {
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	protected boolean isFragmentReady() {
		return fragmentReady;
	}

	public void setFragmentReadyListener(FragmentReadyListener fragmentReadyListener) {
		this.fragmentReadyListener = fragmentReadyListener;
	}

	/**
	 * Called once, from onActivityCreated.
	 */
	public interface FragmentReadyListener {

		void onFragmentReady(BaseFragment myFragment);

	}
}
