/*
 * Builds a fragment whose whole view, a content container plus a progress indicator, is inflated
 * once in onCreate and handed back unchanged from onCreateView. Both lifecycle methods are final,
 * so subclasses fill the content through onContentReady, setContentLayout and findContainerView,
 * which all act on that prebuilt view.
 */
package sk.quavania.android.purchase.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.purchase.core.res.LayoutIds;
import app.purchase.core.ViewIds;

import sk.quavania.library.base.BaseFragment;

public abstract class PurchaseFragment extends BaseFragment {

	private View progressView;

	private View rootView;

	private ViewGroup container;

	private void initViews(Bundle savedInstanceState) {
		// Inflated with no parent before any view creation, so the inflater and container passed
		// to onCreateView are never used.
		rootView = getLayoutInflater().inflate(LayoutIds.FRAGMENT, null);
		container = (ViewGroup) rootView.findViewById(ViewIds.FRAGMENT_CONTENT);
		progressView = rootView.findViewById(ViewIds.PROGRESS);
	}

	public View findContainerView(int viewId) {
		return container.findViewById(viewId);
	}

	public void hideProgress() {
		progressView.setVisibility(View.GONE);
	}

	public void setContentLayout(int layoutId) {
		container.removeAllViews();
		getLayoutInflater().inflate(layoutId, container, true);
	}

	public void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		onContentReady(savedInstanceState);
		return rootView;
	}

	// Hook for subclasses, called while the fragment view is being created.
	protected void onContentReady(Bundle savedInstanceState) {
	}
}
