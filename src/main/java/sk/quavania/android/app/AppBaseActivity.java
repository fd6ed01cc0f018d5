package sk.quavania.android.app;

import android.content.Context;

import app.base.BaseActivity;
import app.base.NavigationDrawer;

import sk.quavania.android.activities.LoginActivity;
import sk.quavania.android.activities.StartActivity;
import sk.quavania.android.app.menu.MainMenu;
import sk.quavania.android.app.menu.MainMenuItem;
import sk.quavania.library.Locality;
import sk.quavania.library.connection.Request;

/**
 * A screen of the side menu: the menu marks the screen's own item, opens the others and switches
 * the locality. The top panel offers a reload after a connection error, the bottom one after any
 * other error.
 */
public class AppBaseActivity extends BaseActivity implements MainMenu.MenuListener {

	private DataLoader dataLoader = new DataLoader();

	/**
	 * The menu item of this screen; null where the menu has none.
	 */
	public MainMenuItem getSettingsTarget() {
		return null;
	}

	public App getApp() {
		return (App) getApplicationContext();
	}

	@Override
	public App getBaseApp() {
		return getApp();
	}

	public Context getContext() {
		return this;
	}

	public NavigationDrawer getNavigation() {
		return getDrawerHelper();
	}

	public DataLoader getDataLoader() {
		return dataLoader;
	}

	public void sendRequest(Request request) {
		makeRequest(request);
	}

	public void showConnectionError() {
		hideLoading();
		showTopPanel();
	}

	public void showRequestError() {
		showError();
	}

	public void showError() {
		hideLoading();
		showBottomPanel();
	}

	public void showContent() {
		hideLoading();
		hideTopPanel();
		hideBottomPanel();
	}

	public void onContentRefreshed() {
		showContent();
	}

	@Override
	public void onItemSelected(MainMenuItem item) {
		toggleDrawer();
		startActivity(item.createIntent(this));
	}

	@Override
	public MainMenuItem getSelectedItem() {
		return getSettingsTarget();
	}

	/**
	 * Another locality drops the data of the current one and runs the start again.
	 */
	@Override
	public void onLocalitySelected(Locality locality) {
		if (locality == getApp().getLocality()) {
			toggleDrawer();
			return;
		}
		getApp().setLocality(locality);
		getApp().clearEventsData();
		getApp().clearStaticData();
		StartActivity.start(this, true);
		finish();
	}

	@Override
	public void onLoginClick() {
		LoginActivity.start(this);
	}

	@Override
	public void onLogoutClick() {
		onItemSelected(MainMenuItem.logout);
	}

	/**
	 * Starts the syncs of the data that is not ready yet.
	 */
	public class DataLoader {
		public void load() {
			if (getApp().getEventsData() == null && !SyncEventsDataService.isLoading()) {
				SyncEventsDataService.start(AppBaseActivity.this);
			}
			if (getApp().getStaticData() == null && !SyncStaticDataService.isLoading()) {
				SyncStaticDataService.start(AppBaseActivity.this);
			}
		}
	}
}
