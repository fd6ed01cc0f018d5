/*
 * Shows the discover screen as swipeable tabs, one for each Section. It only does this once the
 * app's static data and events data are both initialized. Otherwise it shows a loading, generic
 * error or no-connection layout. onCreate starts the data loader and draws whichever state
 * applies. While the activity is resumed it listens for data changes, and each change redraws
 * through refreshIfAlive. The pager adapter builds each tab's fragment by reflection from its
 * Section and caches the instance for its position.
 */
package sk.quavania.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import discover.DiscoverFragment;
import discover.PerformanceFragment;
import discover.TopEventsFragment;

import sk.quavania.android.R;
import sk.quavania.android.app.App;
import sk.quavania.android.app.AppBaseActivity;
import sk.quavania.android.app.AppUtils;
import sk.quavania.android.app.SyncEventsDataService;
import sk.quavania.android.app.SyncStaticDataService;
import sk.quavania.android.app.menu.MainMenuItem;
import sk.quavania.library.ui.ViewPagerIndicator.PagerAdapterInterface;
import sk.quavania.library.ui.ViewPagerIndicator.TabPagerIndicator;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.ViewPager;

/**
 * performances: news and top sections
 */
public class DiscoverActivity extends AppBaseActivity implements App.StaticDataListener, App.EventsDataListener {

	SectionsPagerAdapter pagerAdapter;
	ViewPager viewPager;
	private TabPagerIndicator tabIndicator;

	/**
	 * A constant's ordinal is its pager position, so the declaration order sets the tab order:
	 * news at 0, top at 1.
	 */
	private enum Section {

		news(R.string.discover_performances_section_type_news, PerformanceFragment.class),
		top(R.string.discover_performances_section_type_top, TopEventsFragment.class);

		int titleResId;
		Class <? extends DiscoverFragment> fragmentClass;

		private Section(int titleResId, Class<? extends DiscoverFragment> fragmentClass){

			this.titleResId = titleResId;
			this.fragmentClass = fragmentClass;
		}
	};

	/**
	 * refresh content gracefully
	 */
	private void refreshIfAlive(){

		// isDestroyed only exists from API 17, so older devices redraw without the check.
		if(Build.VERSION.SDK_INT >= 17){

			if(!isDestroyed()) updateContentView();

		} else {

			updateContentView();
		}
	}

	/**
	 * setup swipe tab layout
	 */
	private void setupPager() {

		// These views exist only after setContentView(discover_activity), which updateContentView
		// calls just before this.
		viewPager = findViewById(R.id.pager);
		tabIndicator = findViewById(R.id.indicator);

		pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);

		// The optional "page" extra from startAtPage picks the first tab shown; page 1 opens
		// "top".
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("page") ){

			int page = getIntent().getExtras().getInt("page");
			viewPager.setCurrentItem(page);
		}
	}

	/**
	 * is data sources ready
	 * @return bool
	 */
	private boolean isDataReady(){

		// Each source counts as ready only if it is non-null and reports it is initialized; both
		// must be ready.
		boolean eventsIsInitialized =
				getApp().getEventsData() != null && getApp().getEventsData().isInitialized();

		boolean staticDataIsInitialized =
				getApp().getStaticData() != null && getApp().getStaticData().isInitialized();

		if(eventsIsInitialized && staticDataIsInitialized) return true;

		else return false;
	}

	/**
	 * update content
	 */
	private void updateContentView(){

		if(isDataReady()){

			setContentView(R.layout.discover_activity);
			setupPager();

		} else {

			// If either sync service is still running, a loading layout is shown and a later data
			// callback redraws the screen.
			if(SyncStaticDataService.isLoading() || SyncEventsDataService.isLoading()){

				setContentView(R.layout.loading_inverse);

			} else {

				// ak mas net a service nebezi, vypis error
				if(AppUtils.isWifiOrMobileConnected(getContext())){

					// There is a connection but no data and no loader running, so loading failed.
					// Reload goes back through StartActivity and closes this screen.
					setContentView(R.layout.screen_error_default);
					findViewById(R.id.error_reload).setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View view) {
							StartActivity.start(DiscoverActivity.this, false);
							finish();
						}
					});

				} else {

					// With no Wi-Fi or mobile connection, the same reload path is offered from the
					// connection error layout.
					setContentView(R.layout.screen_error_connection);
					findViewById(R.id.connection_reload).setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View view) {
							StartActivity.start(DiscoverActivity.this, false);
							finish();
						}
					});
				}
			}
		}
	}

	/**
	 * start activity
	 */
	public static void start(Activity activity){

		Intent intent = new Intent(activity, DiscoverActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * The page index goes in the "page" extra, which setupPager reads.
	 */
	public static void startAtPage(Activity activity, int page) {

		Intent intent = new Intent(activity, DiscoverActivity.class);
		intent.putExtra("page", page);
		activity.startActivity(intent);
	}

	/**
	 * je ready dataset
	 */
	@Override public void onEventsDataChanged() { refreshIfAlive(); }

	@Override public MainMenuItem getSettingsTarget() { return MainMenuItem.discover; }

	/**
	 * refresh if new set data
	 */
	@Override public void onStaticDataChanged() { refreshIfAlive(); }

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 7461 opens this activity afresh and finishes the current
		// instance.
		if(requestCode == 7461){
			start(this);
			finish();
		}
	}
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loading is started before the first draw, so the loading branch can see a running
		// service.
		getDataLoader().load();

		// by default content
		updateContentView();
	}

	/**
	 * Listeners are removed on pause and added again on resume, so data callbacks only arrive
	 * while the screen is in the foreground.
	 */
	@Override protected void onPause() {
		super.onPause();
	
		getApp().removeStaticDataListener(this);
		getApp().removeEventsDataListener(this);
	}

	@Override protected void onResume() {
		super.onResume();
		getApp().addStaticDataListener(this);
		getApp().addEventsDataListener(this);
	}

	/**
	 * Swipe tab pages
	 *
	 */
	private class SectionsPagerAdapter extends FragmentStatePagerAdapter implements PagerAdapterInterface {

		/**
		 * Holds the instance per position. An entry is set to null in destroyItem before the super call.
		 */
		private SparseArray<DiscoverFragment> fragmentCache = new SparseArray<>();


		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * remove cached fragment
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// The position's entry is cleared before the base class removes the fragment, so the
			// cache never keeps a destroyed fragment.
			fragmentCache.put(position, null);
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() { return Section.values().length; }

		@Override
		public View getIndicatorView(ViewGroup parent, int position) {

			// Each tab header gets its own inflated view with the title from the matching Section.
			View imageLayout = getLayoutInflater().inflate(R.layout.discover_pager_indicator, parent, false);
			((TextView) imageLayout.findViewById(R.id.title)).setText(getSectionTitle(position));

			return imageLayout;
		}

		@Override public DiscoverFragment getItem(int position) {

			try {
				// newInstance needs a public no-argument constructor; if creation fails, the trace
				// is printed and null is returned.
				return Section.values()[position].fragmentClass.newInstance();

			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			return null;
		}

		public String getSectionTitle(int position) {

			Section sectionType = Section.values()[position];
			return getString(sectionType.titleResId);
		}

		@Override public DiscoverFragment instantiateItem(ViewGroup container, int position) {

			// The base class may return a fragment restored from saved state rather than one from
			// getItem; either way it is cached for its position.
			DiscoverFragment object =
					(DiscoverFragment) super.instantiateItem(container, position);

			fragmentCache.put(position, object);
			return object;
		}
	}
}
