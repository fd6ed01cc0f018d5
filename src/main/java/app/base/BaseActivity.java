/*
 * Base screen that puts every subclass layout inside a shared frame with an app bar, a side
 * drawer, top and bottom panels and a loading overlay. onCreate builds the frame, restores the
 * loading overlay and then creates the NavigationDrawer, which the pause, resume and destroy
 * callbacks drive. The setContentView and addContentView overrides only replace or add children of
 * the inner content container, so the frame itself stays. Back presses close an open drawer first,
 * then go to the consumeBackPress hook, then to the default handling. On every resume the side
 * panel content is rebuilt from the application.
 */
package app.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.appbar.AppBarLayout;

import app.res.LayoutIds;
import app.res.ViewIds;

import sk.quavania.library.base.BaseAppCompatActivity;

public class BaseActivity extends BaseAppCompatActivity implements NavigationDrawer.NavigationCallbacks {
	private ViewGroup contentView;
	private View topPanel;
	private Button topButton;
	private NavigationDrawer drawerHelper;
	private View bottomPanel;
	private Button bottomButton;
	private AppBarLayout appBar;
	private View loadingView;
	private DrawerLayout drawerLayout;
	protected FrameLayout sidePanel;

	/**
	 * Uses super.setContentView because this class's override writes into contentView, which is
	 * still null at this point.
	 */
	private void initViews() {
		super.setContentView(LayoutIds.frame_base);
		View view = super.findViewById(ViewIds.frameBase);
		drawerLayout = (DrawerLayout) super.findViewById(ViewIds.drawerLayout);
		appBar = (AppBarLayout) view.findViewById(ViewIds.toolbarLayout);
		contentView = (ViewGroup) view.findViewById(android.R.id.content);
		topPanel = view.findViewById(ViewIds.topPanelContainer);
		topButton = (Button) view.findViewById(ViewIds.topPanelButton);
		topButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onTopButtonClick();
			}
		});
		bottomPanel = view.findViewById(ViewIds.bottomPanelContainer);
		bottomButton = (Button) drawerLayout.findViewById(ViewIds.bottomPanelButton);
		bottomButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBottomButtonClick();
			}
		});
		loadingView = view.findViewById(ViewIds.loadingContainer);
		sidePanel = (FrameLayout) view.findViewById(ViewIds.side_menu_container);
	}

	/**
	 * Adds to the inner content container, not to the window, so the frame stays in place.
	 */
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		contentView.addView(view, params);
	}

	public void onBackNavigate() {
		onBackPressed();
	}

	/**
	 * Final, so subclasses change back handling only through consumeBackPress; returning true
	 * there stops the default back action.
	 */
	public final void onBackPressed() {
		if (isDrawerOpen()) {
			toggleDrawer();
		} else if (!consumeBackPress()) {
			super.onBackPressed();
		}
	}

	public boolean consumeBackPress() {
		return false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		LayoutInflater inflater = getLayoutInflater();
		// Must run before setupDrawer and before any subclass setContentView call, since both need
		// the views found here.
		initViews();
		// The overlay flag is written by onSaveInstanceState; on a first start nothing is restored
		// and the layout's own visibility stays.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("isLoadingShown"))
				showLoading();
			else
				hideLoading();
		}
		// Comes after initViews because the drawer helper needs drawerLayout and appBar.
		setupDrawer();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Drops the helper's references to this activity, its app bar and its callbacks.
		getDrawerHelper().release();
	}

	public void onLogoClick() {
	}

	protected void onPause() {
		super.onPause();
		// Shared static flag read through BaseApplication.isInForeground; each activity sets it on
		// resume and clears it on pause.
		BaseApplication.inForeground = false;
		getDrawerHelper().pause();
	}

	protected void onResume() {
		super.onResume();
		BaseApplication.inForeground = true;
		getDrawerHelper().resume();
		updateSidePanel();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so onCreate can bring the overlay back after recreation, for example after
		// rotation.
		outState.putBoolean("isLoadingShown", loadingView.getVisibility() == View.VISIBLE);
	}

	@SuppressLint("MissingPermission")
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@SuppressLint("MissingPermission")
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	public void onTopButtonClick() {
		hideTopPanel();
	}

	public void onBottomButtonClick() {
		hideBottomPanel();
	}

	/**
	 * Clears the content container before inflating, so each call replaces the previous screen
	 * content.
	 */
	@Override
	public void setContentView(int layoutResID) {
		contentView.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(layoutResID, contentView);
	}

	protected void setupDrawer() {
		drawerHelper = new NavigationDrawer(this, drawerLayout, appBar, this);
		getDrawerHelper().disableScrolling();
	}

	public void setSidePanelContent(View view) {
		sidePanel.removeAllViews();
		sidePanel.addView(view);
	}

	@Override
	public void setContentView(View view) {
		contentView.removeAllViews();
		contentView.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		contentView.removeAllViews();
		contentView.addView(view, params);
	}

	public void showBottomPanel() {
		bottomPanel.setVisibility(View.VISIBLE);
	}

	public void showTopPanel() {
		topPanel.setVisibility(View.VISIBLE);
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideBottomPanel() {
		bottomPanel.setVisibility(View.GONE);
	}

	public void hideTopPanel() {
		topPanel.setVisibility(View.GONE);
	}

	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Opens or closes the drawer that holds sidePanel, according to its current state.
	 */
	public void toggleDrawer() {
		if (isDrawerOpen())
			drawerLayout.closeDrawer(sidePanel);
		else
			drawerLayout.openDrawer(sidePanel);
	}

	public boolean isDrawerOpen()
	{
		return drawerLayout.isDrawerOpen(sidePanel);
	}

	public NavigationDrawer getDrawerHelper() {
		return drawerHelper;
	}

	/**
	 * Asks the application for new panel content; when it returns null, as the BaseApplication
	 * default does, the current content stays.
	 */
	public void updateSidePanel() {
		final View sidePanelView = getBaseApp().createSidePanel(this, sidePanel);
		if (sidePanelView != null)
			setSidePanelContent(sidePanelView);
	}

	public BaseApplication getBaseApp() {
		// The cast holds only if the application class extends BaseApplication.
		return (BaseApplication)getApplicationContext();
	}

	@Override
	public Context getAppContext() {
		return getApplicationContext();
	}
}
