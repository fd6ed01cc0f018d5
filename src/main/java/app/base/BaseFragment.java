/*
 * Base fragment that wraps subclass content in a shared layout with a progress view. The root
 * layout is inflated once in onCreate; onCreateView calls the onContentReady hook and then returns
 * that same root. Subclasses fill the content area through setContentLayout and reach views there
 * through findViewInContent.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import app.res.LayoutIds;
import app.res.ViewIds;

import sk.quavania.library.ui.widget.Toast;

public class BaseFragment extends sk.quavania.library.base.BaseFragment {
	private ViewGroup contentContainer;
	private View progressView;
	private View rootView;

	private void initViews(Bundle savedInstanceState) {
		// Inflated without a parent; the container that onCreateView receives attaches it later.
		rootView = getLayoutInflater().inflate(LayoutIds.layout_base, null);
		contentContainer = (ViewGroup)rootView.findViewById(ViewIds.contentContainer);
		progressView = rootView.findViewById(ViewIds.progressView);
	}

	public View findViewInContent(int viewResId) {
		return contentContainer.findViewById(viewResId);
	}

	public void hideProgress() {
		progressView.setVisibility(View.GONE);
	}

	/**
	 * Final, so the views always exist before onCreateView and before any subclass use of
	 * setContentLayout or the progress view.
	 */
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews(savedInstanceState);
	}

	public void onContentReady(Bundle savedInstanceState) {
	}


	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
		// Subclasses fill content here; the returned root is the one built in onCreate, not a new
		// inflation.
		onContentReady(savedInstanceState);
		return rootView;
	}

	@Override
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		//Find the currently focused view, so we can grab the correct window token from it.
		View view = getActivity().getCurrentFocus();
		// With no focused view there is no window token to use, so the keyboard is left as it is.
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void setContentLayout(int layoutResId) {
		// Clears the container first, so each call replaces the earlier content instead of
		// stacking layouts.
		contentContainer.removeAllViews();
		getLayoutInflater().inflate(layoutResId, contentContainer, true);
	}

	@Override
	protected void showInfoToast(int resId) {
		Toast.makeInfoText(getContext(), resId).show();
	}

	protected void showWarningToast(int resId) {
		Toast.makeWarningText(getContext(), resId).show();
	}

	public void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}

}
