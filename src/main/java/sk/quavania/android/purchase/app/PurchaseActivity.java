/*
 * Provides an abstract activity shell that inflates a fixed frame with a title bar, a content
 * area, an info panel, primary, secondary and circle buttons and a loading overlay, then routes
 * its subclasses' content and view lookup calls into the content area. onCreate installs the frame
 * through the superclass, binds the frame views and restores the loading overlay from saved state.
 * The setContentView, addContentView and findViewById overrides all depend on that binding having
 * run first. showLoading and hideLoading pair the overlay with disabling and re-enabling whichever
 * buttons are visible.
 */
package sk.quavania.android.purchase.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.purchase.core.res.LayoutIds;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.ViewIds;

import sk.quavania.library.base.BaseFragmentActivity;
import sk.quavania.library.connection.Request;
import sk.quavania.library.ui.dialog.ErrorDialog;
import sk.quavania.library.ui.widget.Button;
import sk.quavania.library.ui.widget.CircleButton;
import sk.quavania.library.ui.widget.TextView;

public abstract class PurchaseActivity extends BaseFragmentActivity {

	private TextView titleView;

	private View titleContainer;

	private ViewGroup contentContainer;

	private View infoView;

	private Button primaryButton;

	private Button secondaryButton;

	private CircleButton circleButton;

	private View loadingView;

	/**
	 * Uses super.findViewById because the override below searches only contentContainer, which is
	 * still null at this point, and the frame views lie outside the content area anyway.
	 */
	private void bindViews() {
		titleView = (TextView) super.findViewById(ViewIds.TITLE);
		titleContainer = super.findViewById(ViewIds.TITLE_CONTAINER);
		contentContainer = (ViewGroup) super.findViewById(ViewIds.CONTENT_CONTAINER);
		infoView = super.findViewById(ViewIds.INFO_CONTAINER);
		primaryButton = (Button) super.findViewById(ViewIds.PRIMARY_BUTTON);
		secondaryButton = (Button) super.findViewById(ViewIds.SECONDARY_BUTTON);
		circleButton = (CircleButton) super.findViewById(ViewIds.CIRCLE_BUTTON);
		loadingView = super.findViewById(ViewIds.LOADING_CONTAINER);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		contentContainer.addView(view, params);
	}

	/**
	 * Searches only inside the content area, so the frame's own widgets are reachable only through
	 * their getters; the cast is unchecked, so a view of another type fails with a
	 * ClassCastException where the caller assigns it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T findViewById(int id) {
		return (T) contentContainer.findViewById(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setTheme(PurchaseLibrary.getInstance().getAccentColorResId());
		// The frame must be inflated through super because this class's setContentView overrides
		// fill contentContainer, which does not exist yet.
		super.setContentView(LayoutIds.FRAGMENT_CONTAINER);
		bindViews();
		// Restores the overlay state saved by onSaveInstanceState; this must follow bindViews
		// since showLoading touches loadingView and both buttons.
		if (null != savedInstanceState && savedInstanceState.getBoolean("loadingVisible")) {
			showLoading();
		}
		errorDialog = new ErrorDialog();
		errorDialog.setErrorDialogListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("loadingVisible", loadingView.getVisibility() == View.VISIBLE);
	}

	public CircleButton getCircleButton() {
		return circleButton;
	}

	public Context getAppContext() {
		return getApplicationContext();
	}

	public Button getPrimaryButton() {
		return primaryButton;
	}

	public Button getSecondaryButton() {
		return secondaryButton;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void sendRequest(Request request) {
		makeRequest(request);
	}

	/**
	 * Each setContentView overload clears the content area first, so it replaces earlier content,
	 * while addContentView appends to it.
	 */
	@Override
	public void setContentView(int layoutResID) {
		contentContainer.removeAllViews();
		getLayoutInflater().inflate(layoutResID, contentContainer);
	}

	/**
	 * Both setTitle overloads also make the title view and its container visible, so setting any
	 * title shows the title bar.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		titleContainer.setVisibility(View.VISIBLE);
	}

	public void hideInfo() {
		infoView.setVisibility(View.GONE);
	}

	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
		if (View.VISIBLE == getPrimaryButton().getVisibility()) {
			getPrimaryButton().setEnabled(true);
		}
		if (View.VISIBLE == getSecondaryButton().getVisibility()) {
			getSecondaryButton().setEnabled(true);
		}
	}

	public void showInfo() {
		infoView.setVisibility(View.VISIBLE);
	}

	/**
	 * Only visible buttons are disabled, and hideLoading re-enables only visible ones, so a button
	 * hidden during loading keeps whatever enabled state it had.
	 */
	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		if (View.VISIBLE == getPrimaryButton().getVisibility()) {
			getPrimaryButton().setEnabled(false);
		}
		if (View.VISIBLE == getSecondaryButton().getVisibility()) {
			getSecondaryButton().setEnabled(false);
		}
	}

	protected void setFullScreen(boolean fullScreen) {
		if (fullScreen) {
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void setContentView(View view) {
		contentContainer.removeAllViews();
		contentContainer.addView(view);
	}

	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
		titleView.setVisibility(View.VISIBLE);
		titleContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		contentContainer.removeAllViews();
		contentContainer.addView(view, params);
	}
}
