/*
 * Shows performances grouped into time boxes in a tabbed pager, with a calendar page first, one
 * list page per time box, a map overlay and an expandable filter panel. onCreate restores saved
 * state and shows a loading layout. onResume starts the sync services when data is due or missing.
 * Their completion callbacks reach onDataRefreshed and showContentOrError, which inflate the main
 * layout once and run TimelinePerformancesLoader. The loader's results are handed to the pager and
 * the map. filterSettings is shared by the filter fragment, the calendar, the summary header and
 * the loader, and each change to it starts a new load. onPause cancels the load, unbinds the sync
 * service and removes the static data listener.
 */
package sk.quavania.android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import sk.quavania.android.R;
import sk.quavania.android.app.App;
import sk.quavania.android.app.AppBaseActivity;
import sk.quavania.android.app.AppUtils;
import sk.quavania.android.app.SyncEventsDataService;
import sk.quavania.android.app.SyncStaticDataService;
import sk.quavania.android.app.menu.MainMenuItem;
import sk.quavania.android.entities.EventsData;
import sk.quavania.android.fragments.timeline.DisplayModePrefs;
import sk.quavania.android.fragments.timeline.TimelineCalendarFragment;
import sk.quavania.android.fragments.timeline.TimelineFilterFragment;
import sk.quavania.android.fragments.timeline.TimelineListFragment;
import sk.quavania.android.fragments.timeline.TimelineMapFragment;
import sk.quavania.android.fragments.timeline.TimelinePerformancesLoader;
import sk.quavania.android.purchase.app.UpdateCheckUtils;
import sk.quavania.android.purchase.entities.Event.EventCategory;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Venue.City;
import sk.quavania.android.purchase.entities.Venue.District;
import sk.quavania.android.purchase.entities.Venue.Region;
import sk.quavania.android.purchase.entities.Venue.Venue;
import sk.quavania.library.ui.ViewPagerIndicator.PagerAdapterInterface;
import sk.quavania.library.ui.ViewPagerIndicator.TabPagerIndicator;
import sk.quavania.library.ui.animations.ExpandCollapseAnimation;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.ViewPager;
import sk.quavania.library.utils.DateFormatUtils;

public class TimelineActivity extends AppBaseActivity implements
		TimelineFilterFragment.FilterListener,
        TimelinePerformancesLoader.TimelineLoadListener,
		ServiceConnection,
		SyncEventsDataService.SyncListener,
		App.StaticDataListener
{

	/**
	 * Sets the theme pair on App before starting the activity. The cast assumes the application
	 * context is an App instance.
	 */
	public static void start(Activity activity)
	{
		Intent intent = new Intent(activity, TimelineActivity.class);
		((App) activity.getApplicationContext()).setThemes(R.style.AppTheme, R.style.AppThemeDialogActivity);
		activity.startActivity(intent);
	}

    /**
     * Returns the field itself, not a copy, so later in-place changes are visible to the caller,
     * such as setFromDate from the calendar page.
     */
    @Override
    public EventsData.FilterSettings getFilterSettings()
    {
        return filterSettings;
    }

    /**
     * Resets selectedDate to now, then refreshes the screen. onResume passes this date to
     * UpdateCheckUtils.isUpdateCheckDue, and onSaveInstanceState stores it.
     */
    @Override
    public void onStaticDataChanged()
    {
        selectedDate = new Date();
        onDataRefreshed();
    }

	/**
	 * Arrives from the SyncEventsDataService instance that registered this activity as its
	 * listener in onServiceConnected.
	 */
	@Override
	public void onSyncFinished()
	{
		onDataRefreshed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The drawer is put in content mode here, and showMap and hideMap switch it later.
		super.onCreate(savedInstanceState);
        getDrawerHelper().setContentMode();
		// Restoring state before any layout exists means filterSettings is set (restored or empty)
		// before anything reads it.
		restoreState(savedInstanceState);
		// Only a loading layout is shown at first. The main timeline layout is inflated later by
		// showContentOrError, once events data exists.
		setContentView(R.layout.loading_inverse);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

		if (id == R.id.menu_search) {
			SearchActivity.start(this);
			return true;
		}
		else if (id == R.id.menu_show_map) {
			// Opening the map also closes an open filter panel, so the panel does not stay
			// expanded over the map.
			showMap();
			if (isFilterVisible())
				toggleFilter();
			return true;
		}
		else if (id == R.id.menu_display_grid) {
			hideMap();
			if (isFilterVisible())
				toggleFilter();
			// The grid/list choice is stored as a preference. refreshFragments then reloads the
			// views of every live list page, and updateMenuItems swaps which of the two items is
			// offered.
			DisplayModePrefs.setDisplayMode(getAppContext(), DisplayModePrefs.DisplayMode.grid);
			pagerAdapter.refreshFragments();
			updateMenuItems();
			return true;
		}
		else if (id == R.id.menu_display_list) {
			hideMap();
			if (isFilterVisible())
				toggleFilter();
			DisplayModePrefs.setDisplayMode(getAppContext(), DisplayModePrefs.DisplayMode.list);
			pagerAdapter.refreshFragments();
			updateMenuItems();
			return true;
		}
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onPause()
	{
		// The listener is removed, the load cancelled and the service unbound, so no callbacks
		// reach a paused activity. loadTask is kept after cancelling so that onResume can see
		// isCancelled() and start the load again.
		super.onPause();
		getBaseApp().removeStaticDataListener(this);
		if (loadTask != null)
			loadTask.cancel(true);
		if (serviceBound) {
			unbindService(this);
			serviceBound = false;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt on every prepare. The three items are cached because updateMenuItems
		// returns early while any of them is still null.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_timeline, menu);
		showMapMenuItem = menu.findItem(R.id.menu_show_map);
		gridMenuItem = menu.findItem(R.id.menu_display_grid);
		listMenuItem = menu.findItem(R.id.menu_display_list);
		updateMenuItems();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume()
	{
		// The branches below run in priority order. The first branch wipes the data and reloads,
		// then returns early. The filter branch and the branches after it fall through to the menu
		// update and the final readiness check.
		super.onResume();
		getBaseApp().addStaticDataListener(this);
		// A due update check is skipped while an events sync is already running, so a second wipe
		// does not interrupt it.
		if (UpdateCheckUtils.isUpdateCheckDue(selectedDate) && !SyncEventsDataService.isLoading()) {
			resetDataState();
			loadData();
			return;
		}
		else if (filterReloadRequested) {
			// applyFilterSettings returns true while data is not ready, so the request stays
			// pending for onDataRefreshed. Once it returns false, the applied settings are shown
			// and pushed into the filter fragment.
			filterReloadRequested = applyFilterSettings(filterSettings);
			if (!filterReloadRequested) {
				showContentOrError();
				// The fragment reference may still be null if initFilterViews has not run, so it
				// is looked up from the layout. It stays null if the layout has no such fragment.
				if (filterFragment == null)
					filterFragment = (TimelineFilterFragment) getSupportFragmentManager().findFragmentById(R.id.filter_fragment);
				if (filterFragment != null)
					filterFragment.setFilterSettings(filterSettings);
			}
		}
		else if (findViewById(R.id.pager) == null)
			showContentOrError();
		else if (loadTask != null && loadTask.isCancelled())
			loadPerformances();
		updateMenuItems();
		// Runs even after the branches above, so missing data always starts both syncs.
		if (!isDataReady())
			loadData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
        // The keys written here must match those read in restoreState.
        outState.putParcelable("filterSettings", this.filterSettings);
		outState.putBoolean("isMapShown", isMapShown);
		outState.putBoolean("isFilterShown", isFilterShown);
		// Writes -1 when there is no pager. restoreState stores the value as pendingPagerItem, and
		// updatePagerContent only honours values above 0.
		outState.putInt("viewPagerCurrentItem", pager != null ? pager.getCurrentItem() : -1);
		outState.putBoolean("filterSettingsReloadRequest", filterReloadRequested);
		UpdateCheckUtils.putUpdateCheckerDate(outState, selectedDate);
	}

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // The cast assumes the binder is the in-process LocalBinder of SyncEventsDataService.
        // Setting this activity as listener is what later delivers onSyncFinished.
        SyncEventsDataService.LocalBinder binder = (SyncEventsDataService.LocalBinder) service;
        SyncEventsDataService syncDataTask = binder.getService();
        syncDataTask.setListener(this);
        serviceBound = true;
    }

	@Override
	public void onServiceDisconnected(ComponentName name)
	{

	}

	protected void showMap()
	{
		if (mapFragment == null) {
			mapFragment = (TimelineMapFragment) getSupportFragmentManager().findFragmentByTag(TimelineMapFragment.class.getName());
			if (mapFragment == null) {
				mapFragment = new TimelineMapFragment();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.map_holder,
						mapFragment, TimelineMapFragment.class.getName());
				try {
					// commit throws IllegalStateException once the activity state has been saved.
					// The exception is printed and the map holder is still shown.
					transaction.commit();
				}
				catch (IllegalStateException ex) {
					ex.printStackTrace();
				}
				// A new map fragment receives the performances only when it reports ready, so the
				// list is not handed to a map that cannot use it yet.
				mapFragment.setReadyListener(new TimelineMapFragment.MapReadyListener() {
					@Override
					public void onReady()
					{
						mapFragment.setPerformances(performances);
					}
				});
			}
			else
				mapFragment.setPerformances(performances);
		}
		mapHolder.setVisibility(View.VISIBLE);
		// Fades the map holder in over 200 ms, mirroring the fade-out in hideMap.
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(200);
		mapHolder.startAnimation(animation);
		isMapShown = true;
		updateMenuItems();
		// Relies on initFilterViews having set filterFragment, which happens only with the main
		// layout inflated.
		filterFragment.onVisibilityChanged(true);
        getDrawerHelper().setMapMode();
    }

	@Override
	public boolean consumeBackPress()
	{
		if (isFilterVisible())
			collapseFilter();
		else
			return super.consumeBackPress();
		return true;
	}

	@Override
	public MainMenuItem getSettingsTarget()
	{
		return MainMenuItem.timeline;
	}

    @Override
	public void onPerformancesLoaded(ArrayList<Performance> performances, HashMap<TimeBox, ArrayList<Performance>> performancesByBox,
                               ArrayList<TimeBox> timeBoxes)
	{
		this.performances = performances;
		this.performancesByBox = performancesByBox;
		this.timeBoxes = timeBoxes;
		updatePagerContent();
		// On the first load after recreation, the saved map and filter visibility are applied
		// again. This waits until the pager content exists.
		if (restoring) {
			restoring = false;
			loadingView3.setVisibility(View.GONE);
			if (isMapShown)
				showMap();
			if (isFilterShown)
				expandFilter();
		}
		loadingView3.setVisibility(View.GONE);
		if (mapFragment != null)
			mapFragment.setPerformances(this.performances);
		// Clearing loadTask marks the load as finished, so onResume does not restart it.
		loadTask = null;
	}

	@Override
	public void showLoading()
	{
		loadingView3.setVisibility(View.VISIBLE);
		if (mapFragment != null)
			mapFragment.refreshAdapter();
		updateFilterSummary();
	}

	private void toggleFilter()
	{
		if (isFilterVisible())
			collapseFilter();
		else
			expandFilter();
	}

	private void rotateArrowsBack()
	{
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_upside_down_animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				arrowIcon.clearAnimation();
				arrowIcon.setSelected(false);
				arrowIcon2.clearAnimation();
				arrowIcon2.setSelected(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		arrowIcon.startAnimation(animation);
		arrowIcon2.startAnimation(animation);
	}

	private void rotateArrowsForward()
	{
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_upside_down_animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				arrowIcon.clearAnimation();
				arrowIcon.setSelected(true);
				arrowIcon2.clearAnimation();
				arrowIcon2.setSelected(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		arrowIcon.startAnimation(animation);
		arrowIcon2.startAnimation(animation);
	}

	private void resetDataState()
	{
		getBaseApp().clearEventsData();
		getBaseApp().clearStaticData();
	}

	private void collapseFilter()
	{
		// The flag is what onSaveInstanceState stores, so a recreated activity re-expands only a
		// panel that was open.
		isFilterShown = false;
        getDrawerHelper().onFilterClosed();
        rotateArrowsBack();
		filterHeaderHolder.setSelected(false);
		// updateFilterHeader waits for the collapse to finish because it branches on
		// filterContainer's visibility.
		ExpandCollapseAnimation.collapse(filterContainer, 150, new ExpandCollapseAnimation.CollapseListener() {
			@Override
			public void onCollapseFinish()
			{
				updateFilterHeader();
			}
		});
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		// setFillAfter keeps the overlay at zero alpha after the fade, since its visibility is
		// left unchanged.
		animation.setFillAfter(true);
		animation.setDuration(150);
		contentOverlay.startAnimation(animation);
	}

	private void onDataRefreshed()
	{
		if (isDataReady() && filterReloadRequested) {
			applyFilterSettings(filterSettings);
			filterReloadRequested = false;
		}
		// isDestroyed exists only from API 17. The guard keeps a late service or App callback from
		// setting a layout on a destroyed activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (!isDestroyed())
				showContentOrError();
		}
		else
			showContentOrError();
	}

	private void hideMap()
	{
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// GONE is set only when the fade ends, so the map stays visible while it fades
				// out.
				mapHolder.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		mapHolder.startAnimation(animation);
		isMapShown = false;
		updateMenuItems();
		filterFragment.onVisibilityChanged(false);
        getDrawerHelper().setContentMode();
    }

	private void initFilterViews()
	{
		// Requires the main layout, which declares the filter fragment under this id. The activity
		// registers itself as the fragment's FilterListener.
		filterFragment = (TimelineFilterFragment) getSupportFragmentManager().findFragmentById(R.id.filter_fragment);
		filterFragment.setListener(this);
		filterHeaderHolder = findViewById(R.id.filter_header_holder);
		filterHeaderHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				toggleFilter();
			}
		});
        filterCloseButtonHeader = findViewById(R.id.filter_close_button_header);
        filterContainer = (ViewGroup) findViewById(R.id.filter);
		filterResetButton = findViewById(R.id.filter_reset);
		filterResetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				filterFragment.clearFilters();
			}
		});
		filterOpenerSimple = findViewById(R.id.filter_opener_simple);
		filterOpener = findViewById(R.id.filter_opener);
		contentOverlay = findViewById(R.id.content_overlay);
		updateFilterSummary();
	}

	private void initViews()
	{
		mapHolder = findViewById(R.id.map_holder);
		// These views must be found before initFilterViews, which calls updateFilterSummary and
		// writes into filterSummary.
		filterSummary = (TextView) findViewById(R.id.filter_settings);
		arrowIcon = findViewById(R.id.icon_filter_arrow);
		arrowIcon2 = findViewById(R.id.icon_filter_arrow2);
		initFilterViews();
		initPager();
		updateMenuItems();
	}

	private void updateMenuItems()
	{
		if (showMapMenuItem == null || gridMenuItem == null || listMenuItem == null)
			return;
		if (mapHolder == null) {
			showMapMenuItem.setVisible(false);
			gridMenuItem.setVisible(false);
			listMenuItem.setVisible(false);
		}
		else if (isMapShown) {
			showMapMenuItem.setVisible(false);
			gridMenuItem.setVisible(true);
			listMenuItem.setVisible(true);
		}
		else {
			showMapMenuItem.setVisible(true);
			DisplayModePrefs.DisplayMode displayMode = DisplayModePrefs.getDisplayMode(getAppContext());
			if (isMapShown) {
				gridMenuItem.setVisible(false);
				listMenuItem.setVisible(false);
			}
			else if (displayMode == DisplayModePrefs.DisplayMode.grid) {
				gridMenuItem.setVisible(false);
				listMenuItem.setVisible(true);
			}
			else if (displayMode == DisplayModePrefs.DisplayMode.list) {
				gridMenuItem.setVisible(true);
				listMenuItem.setVisible(false);
			}
			else {
				Log.e("TimelineActivity", "invalidateActionMenu() - unknown list display");
				gridMenuItem.setVisible(false);
				listMenuItem.setVisible(false);
			}
		}
	}

    private void updatePagerContent()
	{
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
			pager.setCurrentItem(1);
			tabIndicator.notifyDataSetChanged();
		}
		else {
			pagerAdapter = new TimelinePagerAdapter(getSupportFragmentManager());
			pager.setAdapter(pagerAdapter);
		}
		// A restored page wins once. For example, a saved page 3 reopens page 3, while a saved 0
		// or -1 falls through to page 1 when there is at least one box. The pending value is then
		// cleared to -1.
		if (pendingPagerItem > 0)
			tabIndicator.setCurrentItem(pendingPagerItem);
		else if (timeBoxes != null && timeBoxes.size() > 0)
			tabIndicator.setCurrentItem(1);
		pendingPagerItem = -1;
		// With no time boxes, the pager and tabs become INVISIBLE, keeping their space, and the
		// empty view is shown instead.
		if (timeBoxes == null || timeBoxes.size() == 0) {
            pager.setVisibility(View.INVISIBLE);
            tabIndicator.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			pager.setVisibility(View.VISIBLE);
            tabIndicator.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	private void updateFilterHeader()
	{
		if (filterContainer.getVisibility() == View.VISIBLE) {
			if (filterSettings != null && filterSettings.hasAnySettings()) {
				filterResetButton.setVisibility(View.VISIBLE);
                filterCloseButtonHeader.setVisibility(View.VISIBLE);
            }
			else {
				filterResetButton.setVisibility(View.GONE);
                filterCloseButtonHeader.setVisibility(View.GONE);
            }
			filterResetButton.setBackgroundResource(R.drawable.background_circle_white_transparent_pressed_black_transparent);
		}
		else {
			if (filterSettings != null && filterSettings.hasAnySettings())
				filterResetButton.setVisibility(View.VISIBLE);
			else
				filterResetButton.setVisibility(View.GONE);
            filterCloseButtonHeader.setVisibility(View.GONE);
			filterResetButton.setBackgroundResource(R.drawable.background_circle_transparent_pressed_white_transparent);
		}
		// Active settings show the compact opener, and no settings show the full one. Both stay in
		// the layout as INVISIBLE rather than GONE.
		if (filterSettings.hasAnySettings()) {
			filterOpenerSimple.setVisibility(View.VISIBLE);
			filterOpener.setVisibility(View.INVISIBLE);
		}
		else {
			filterOpenerSimple.setVisibility(View.INVISIBLE);
			filterOpener.setVisibility(View.VISIBLE);
		}
	}

	private void updateFilterSummary()
	{
		StringBuilder builder = new StringBuilder();
        if (filterSettings != null) {
            for (EventCategory category : filterSettings.getSelectedCategories()) {
                if (builder.length() != 0)
                    builder.append(", ");
                builder.append(category.getName());
            }
            for (Region region : filterSettings.getSelectedRegions()) {
                if (builder.length() > 0)
                    builder.append(", ");
                builder.append(region.getName());
            }
            for (Venue venue : filterSettings.getSelectedVenues()) {
                if (builder.length() > 0)
                    builder.append(", ");
                builder.append(venue.getName());
            }
        }
		if (builder.length() == 0)
			builder.append(getString(R.string.timeline_filter_header_settings_all_events));
        // A date of 0 means unset and is skipped. The stored value is in milliseconds and is
        // divided by 1000 into an int of seconds for DateFormatUtils, so 1500000000000 becomes
        // 1500000000.
        if (filterSettings != null && filterSettings.getFromDate() != 0) {
            String fromDate = DateFormatUtils.format((int) (filterSettings.getFromDate() / 1000), "d.M.yyyy");
            builder.append(" ");
            builder.append(getString(R.string.timeline_filter_header_settings_events_from));
            builder.append(" ");
            builder.append(fromDate);

        }
        if (filterSettings != null && filterSettings.getToDate() != 0) {
            String toDate = DateFormatUtils.format((int) (filterSettings.getToDate() / 1000), "d.M.yyyy");
            builder.append(" ");
            builder.append(getString(R.string.timeline_filter_header_settings_events_to));
            builder.append(" ");
            builder.append(toDate);
        }
		filterSummary.setText(builder.toString());
		updateFilterHeader();
	}

	private boolean isDataReady()
	{
		boolean syncEventsDataVersion1Ready = getBaseApp().getEventsData() != null && getBaseApp().getEventsData().isInitialized();
		boolean staticDataReady = getBaseApp().getStaticData() != null && getBaseApp().getStaticData().isInitialized();
		return syncEventsDataVersion1Ready && staticDataReady;
	}

	private boolean isFilterVisible()
	{
		if (filterContainer == null)
			return false;
		return filterContainer.getVisibility() == View.VISIBLE;
	}

	private void loadPerformances()
	{
		if (loadTask != null)
			loadTask.cancel(true);
		loadTask = new TimelinePerformancesLoader(this);
		loadTask.execute();
	}

	private void expandFilter()
	{
		isFilterShown = true;
        getDrawerHelper().onFilterOpened();
		rotateArrowsForward();
		filterHeaderHolder.setSelected(true);
		ExpandCollapseAnimation.expand(filterContainer, 150, new ExpandCollapseAnimation.ExpandListener() {
			@Override
			public void onExpandFinish()
			{
				updateFilterHeader();
			}
		});
		contentOverlay.setVisibility(View.VISIBLE);
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(150);
		contentOverlay.startAnimation(animation);
	}

	private void initPager()
	{
		pager = (ViewPager) findViewById(R.id.pager);
		tabIndicator = (TabPagerIndicator) findViewById(R.id.indicator);
		pagerAdapter = new TimelinePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(pager);
        emptyView = findViewById(R.id.empty_view);
        loadingView3 = findViewById(R.id.content_loading);
	}

	/**
	 * A fresh start gets empty settings. On recreation, restoring is set so that
	 * onPerformancesLoaded applies the saved map and filter visibility again. The parcelled filter
	 * is applied at once if data is ready, and otherwise kept with the reload flag set for
	 * onDataRefreshed.
	 */
	private void restoreState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null) {
			restoring = true;
			isMapShown = savedInstanceState.getBoolean("isMapShown");
			isFilterShown = savedInstanceState.getBoolean("isFilterShown");
            pendingPagerItem = savedInstanceState.getInt("viewPagerCurrentItem");
            filterReloadRequested = savedInstanceState.getBoolean("filterSettingsReloadRequest");
            filterReloadRequested = applyFilterSettings((EventsData.FilterSettings) savedInstanceState.getParcelable("filterSettings"));
            selectedDate = UpdateCheckUtils.getUpdateCheckerDate(savedInstanceState);
		}
		else
			filterSettings = new EventsData.FilterSettings();
	}

	/**
	 * Returns true while the settings are still pending and must be applied again once data is
	 * ready, and false once applied. Each selected entity is looked up again by ID in the current
	 * EventsData, so the filter holds the loaded objects rather than the parcelled copies.
	 */
	private boolean applyFilterSettings(EventsData.FilterSettings dataFilterSettings)
	{
		if (!isDataReady()) {
			this.filterSettings = dataFilterSettings;
			return true;
		}
		if (dataFilterSettings == null)
			return true;
		EventsData.FilterSettings filterSettings = new EventsData.FilterSettings();
		EventsData eventsData = getBaseApp().getEventsData();
		for (EventCategory category : dataFilterSettings.getSelectedCategories())
			filterSettings.add(eventsData, eventsData.getEventCategoryById(category.getID()));
		filterSettings.setFromDate(dataFilterSettings.getFromDate());
		filterSettings.setToDate(dataFilterSettings.getToDate());
		for (Region region : dataFilterSettings.getSelectedRegions())
			filterSettings.add(eventsData, eventsData.getRegionById(region.getID()));
		for (District district : dataFilterSettings.getSelectedDistricts())
			filterSettings.add(eventsData, eventsData.getDistrictById(district.getID()));
		for (City city : dataFilterSettings.getSelectedCities())
			filterSettings.add(eventsData, eventsData.getCityById(city.getID()));
		for (Venue venue : dataFilterSettings.getSelectedVenues())
			filterSettings.add(eventsData, eventsData.getVenueById(venue.getID()));
		this.filterSettings = filterSettings;
		return false;
	}

	private void startSyncEventsData()
	{
		if (SyncEventsDataService.isLoading())
			bindService(new Intent(this, SyncEventsDataService.class), this, Context.BIND_AUTO_CREATE);
		else {
			filterReloadRequested = true;
			SyncEventsDataService.bind(this, this);
		}
		serviceBound = true;
	}

    private void startSyncStaticData()
    {
        if (SyncStaticDataService.isLoading())
            return;
        SyncStaticDataService.start(getAppContext());
    }

	/**
	 * loadingView3 is null only until the main layout has been inflated, so that layout is set
	 * once and later calls just hide the spinner. initViews runs with the layout only: a second
	 * pager adapter would find the first one's calendar fragment by its tag and leave page 0 blank.
	 */
	private void showContentOrError()
	{
		if (getBaseApp().hasEventsData()) {
            if (loadingView3 == null) {
                setContentView(R.layout.timeline_activity_main);
                initViews();
            }
            else
                loadingView3.setVisibility(View.GONE);
            loadPerformances();
            if (filterSettings != null && filterFragment != null)
                filterFragment.setFilterSettings(filterSettings);
		}
        else if (!isDataReady()) {
			if (SyncEventsDataService.isLoading())
				return;
            if (SyncStaticDataService.isLoading())
                return;
			// The error screen depends on connectivity. Both reload buttons restart StartActivity
			// and finish this one instead of retrying here.
			if (!AppUtils.isWifiOrMobileConnected(getAppContext())) {
				setContentView(R.layout.screen_error_connection);
				findViewById(R.id.connection_reload).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						StartActivity.start(TimelineActivity.this, false);
						finish();
					}
				});
			}
			else {
                setContentView(R.layout.screen_error_default);
				findViewById(R.id.error_reload).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						StartActivity.start(TimelineActivity.this, false);
						finish();
					}
				});
			}
		}
	}

	private void loadData()
	{
		startSyncEventsData();
        startSyncStaticData();
		if (loadingView3 != null)
			loadingView3.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFilterSettingsChanged(EventsData.FilterSettings filterSettings)
	{
		this.filterSettings = filterSettings;
		if (pagerAdapter != null && pagerAdapter.getCalendarFragment() != null)
			pagerAdapter.getCalendarFragment().selectDate(filterSettings.getFromDate());
		loadPerformances();
	}

	ViewGroup filterContainer;

	View filterResetButton;

	ViewPager pager;

	TimelinePagerAdapter pagerAdapter;

	TextView filterSummary;

	View arrowIcon;

    View arrowIcon2;

	View filterOpenerSimple;

	View filterOpener;

	private View filterHeaderHolder;

    private View filterCloseButtonHeader;

    private TabPagerIndicator tabIndicator;

	View emptyView;

	View loadingView3;

	/**
	 * Shared by the filter fragment, the calendar, the summary header and the loader. Outside the
	 * restore path, it holds objects taken from the current EventsData rather than parcelled
	 * copies.
	 */
	EventsData.FilterSettings filterSettings;

	/**
	 * True while settings are waiting for data to be ready before they can be applied. It is
	 * cleared by onResume or onDataRefreshed and is saved across recreation.
	 */
	private boolean filterReloadRequested;

	View contentOverlay;

	View mapHolder;

	TimelineMapFragment mapFragment;

    /**
     * Latest loader results. They start empty so that the map and the pager adapter never see null
     * before the first load.
     */
    private ArrayList<Performance> performances = new ArrayList<>();

    private HashMap<TimeBox, ArrayList<Performance>> performancesByBox = new HashMap<>();

    private ArrayList<TimeBox> timeBoxes = new ArrayList<>();

	TimelineFilterFragment filterFragment;

    /**
     * Pager page restored from the bundle. updatePagerContent uses it once and then resets it to
     * -1, meaning none.
     */
    int pendingPagerItem = -1;

    /**
     * Date handed to UpdateCheckUtils to decide whether the data should be synced again. It stays
     * null on a fresh start until onStaticDataChanged sets it.
     */
    private Date selectedDate;

    MenuItem showMapMenuItem;

    MenuItem gridMenuItem;

    MenuItem listMenuItem;

    boolean isMapShown;

	/**
	 * Set only by restoreState and cleared by the first onPerformancesLoaded.
	 */
	boolean restoring;

	boolean isFilterShown;

	/**
	 * Tracks whether onPause must unbind. It is set when binding starts, not when the connection
	 * arrives.
	 */
	boolean serviceBound;

    /**
     * Non-null while a load runs, and also after onPause cancelled it, which lets onResume restart
     * the load.
     */
    private TimelinePerformancesLoader loadTask;

    /**
     * A labelled time range whose start and end are epoch milliseconds: formatTitle divides them
     * by 1000 for DateFormatUtils and passes start to Calendar.setTimeInMillis. It is parcelled as
     * type ordinal, start, end.
     */
    public static class TimeBox implements Parcelable
    {

        public TimeBoxType type;

        public long start;

        public long end;

		public static final Creator<TimeBox> CREATOR = new Creator<TimeBox>() {
			@Override
			public TimeBox createFromParcel(Parcel in)
			{
				return new TimeBox(in);
			}

			@Override
			public TimeBox[] newArray(int size)
			{
				return new TimeBox[size];
			}
		};

        /**
         * formatTitle picks the tab title format from this type.
         */
        public enum TimeBoxType
        {
            today,
            day,
            otherDay,
            thisWeek,
            week,
            weekend,
            thisMonth,
            month
        }

        public TimeBox(TimeBoxType type, long start, long end)
        {
            this.type = type;
            this.start = start;
            this.end = end;
        }

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// The type is written by its ordinal, so reordering the constants changes what
			// existing parcels decode to. The write order here must match readFromParcel.
			dest.writeInt(type.ordinal());
			dest.writeLong(start);
			dest.writeLong(end);
		}

		private void readFromParcel(Parcel source)
		{
			type = TimeBoxType.values()[source.readInt()];
			start = source.readLong();
			end = source.readLong();
		}

		public TimeBox(Parcel in)
		{
			readFromParcel(in);
		}

	}

    /**
     * Page 0 is the calendar, and page n shows the list for timeBoxes.get(n - 1). It reads the
     * activity's loader results directly.
     */
    private class TimelinePagerAdapter extends FragmentPagerAdapter implements PagerAdapterInterface, TimelineListFragment.RefreshListener {

        public TimelinePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void onRefresh()
        {
            resetDataState();
            loadData();
        }

        private TimelineCalendarFragment calendarFragment;

        private SparseArray<TimelineListFragment> fragmentsByPosition = new SparseArray<>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The calendar page is never destroyed, so the calendar fragment and its selection
            // survive paging away and data reloads.
            if (position == 0) {
                Log.d("TimelineActivity", "destroyItem: calendar");
                return;
            }
            // The key is position + 1, the same key instantiateItem uses, so a destroyed list page
            // leaves a null entry that refreshFragments skips.
            fragmentsByPosition.put(position + 1, null);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
			if (timeBoxes == null)
				return 0;
            return timeBoxes.size() + 1;
        }

        @Override
        public int getItemPosition(Object object) {
            if (object == calendarFragment)
                return 0;
            return POSITION_NONE;
        }

        @Override
        public View getIndicatorView(ViewGroup parent, int position) {
            if (position == 0)
                return getLayoutInflater().inflate(R.layout.timeline_pager_indicator_calendar, parent, false);
            TimeBox timeBox = timeBoxes.get(position - 1);
            View view = getLayoutInflater().inflate(R.layout.timeline_pager_indicator, parent, false);
            TimeBox.TimeBoxType type = timeBox.type;
            if (type != TimeBox.TimeBoxType.today && type != TimeBox.TimeBoxType.day && type != TimeBox.TimeBoxType.otherDay
                    && type != TimeBox.TimeBoxType.thisWeek && type != TimeBox.TimeBoxType.week) {
                TimeBox.TimeBoxType thisMonth = TimeBox.TimeBoxType.thisMonth;
            }
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(formatTitle(timeBox));
            return view;
        }

        public TimelineCalendarFragment getCalendarFragment() {
            return calendarFragment;
        }

        @Override
        public Fragment getItem(int position)
        {
            if (position == 0) {
                if (calendarFragment == null)
                    initCalendar();
                return calendarFragment;
            }
            TimelineListFragment fragment = new TimelineListFragment();
            TimeBox timeBox = timeBoxes.get(position-1);
            fragment.setPerformances(performancesByBox.get(timeBox));
            fragment.setRefreshListener(this);
            return fragment;
        }

        public String formatTitle(TimeBox timeBox) {
            // Picks a title format by box type, with dates passed to DateFormatUtils as int
            // seconds. A day in the current week, or the Sunday after it, shows only the weekday.
            // A day later in this year shows "d.M. (EE)". Any other day shows the full date. A
            // month shows its standalone name from "LLLL" followed by the year.
            CharSequence title;
            switch (timeBox.type) {
                case today:
                    title = getString(R.string.timeline_timebox_title_today);
                    break;
                case day:
                case otherDay:
                    boolean isThisWeek = isSameWeekOrNextSunday(timeBox.start);
                    if (isThisWeek) {
                        title = DateFormatUtils.format((int) (timeBox.start / 1000), "EE");
                    }
                    else {
						if (isSameYear(timeBox.start))
							title = DateFormatUtils.format((int) (timeBox.start / 1000), "d.M. (EE)");
						else
							title = DateFormatUtils.format((int) (timeBox.start / 1000), "d.M.yyyy");
					}
					break;
                case thisWeek:
                    title = DateFormatUtils.format((int) (timeBox.start / 1000), "EE").toString() + " - " +
                            DateFormatUtils.format((int) (timeBox.end / 1000), "EE").toString();
                    break;
                case week:
                    title = DateFormatUtils.format((int) (timeBox.start / 1000), "d.M").toString() + " - " +
							DateFormatUtils.format((int) (timeBox.end / 1000), "d.M.yyyy").toString();
                    break;
                case thisMonth:
                    title = DateFormatUtils.format((int) (timeBox.start / 1000), "d.M (EE)").toString() + " - " +
							DateFormatUtils.format((int) (timeBox.end / 1000), "d.M.").toString();
                    break;
                case month:
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeBox.start);
                    calendar.get(Calendar.MONTH);
                    String monthName = new SimpleDateFormat("LLLL", Locale.getDefault()).format(timeBox.start);
                    title = monthName + " " + calendar.get(Calendar.YEAR);
                    break;
                default:
					title = DateFormatUtils.format((int) (timeBox.start / 1000), "d.M.yyyy").toString() + " - " +
							DateFormatUtils.format((int) (timeBox.end / 1000), "d.M.yyyy").toString();
                    break;
            }
            return title.toString();
        }

		private boolean isSameYear(long timestamp)
		{
			Calendar current = Calendar.getInstance();
			Calendar test = Calendar.getInstance();
			test.setTimeInMillis(timestamp);
			return current.get(Calendar.YEAR) == test.get(Calendar.YEAR);
		}

		private boolean isSameWeekOrNextSunday(long timestamp) {
            // True for a day in the same week of month, month and year as today. Also true for a
            // Sunday (DAY_OF_WEEK 1 is Calendar.SUNDAY) in the next week of the same month. For
            // example, from a Wednesday in week 2, a Sunday in week 3 of that month counts, but a
            // Sunday that falls into the next month does not.
            Calendar current = Calendar.getInstance();
            Calendar test = Calendar.getInstance();
            test.setTimeInMillis(timestamp);
            if (current.get(Calendar.WEEK_OF_MONTH) == test.get(Calendar.WEEK_OF_MONTH) &&
                current.get(Calendar.MONTH) == test.get(Calendar.MONTH) &&
                current.get(Calendar.YEAR) == test.get(Calendar.YEAR)) {
                return true;
            }
            if (test.get(Calendar.DAY_OF_WEEK) == 1) {
                if (test.get(Calendar.WEEK_OF_MONTH) == current.get(Calendar.WEEK_OF_MONTH) + 1) {
                    if (current.get(Calendar.MONTH) == test.get(Calendar.MONTH) &&
                        current.get(Calendar.YEAR) == test.get(Calendar.YEAR))
                        return true;
                }
            }
            return false;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            if (position == 0)
                return (TimelineCalendarFragment) super.instantiateItem(container, position);
            TimelineListFragment fragment = (TimelineListFragment)super.instantiateItem(container, position);
            fragmentsByPosition.put(position + 1, fragment);
            return fragment;
        }

        private void initCalendar() {
            // A date picked in the calendar becomes the from-date of the shared filterSettings.
            // That triggers a new load and is pushed into the filter fragment. Occupied dates come
            // from EventsData, or an empty list before data exists. The calendar starts on today.
            calendarFragment = new TimelineCalendarFragment();
            calendarFragment.setCalendarListener(new TimelineCalendarFragment.CalendarDataSource() {
                @Override
                public void onDateSelected(Date date) {
                    filterSettings.setFromDate(date.getTime());
                    loadPerformances();
                    filterFragment.setFilterSettings(filterSettings);
                }

                @Override
                public ArrayList<Date> getDates() {
                    return getBaseApp().hasEventsData() ? getBaseApp().getEventsData().getOccupiedDates() : new ArrayList<Date>();
                }
            });
            calendarFragment.setSelectedDate(new Date());
        }

        public void refreshFragments() {
            // Walks every recorded page and skips the null entries left by destroyItem, so only
            // attached list fragments reload their views.
            for (int i = 0; i < fragmentsByPosition.size(); i++) {
                int key = fragmentsByPosition.keyAt(i);
                TimelineListFragment fragment = fragmentsByPosition.get(key);
                if (fragment != null)
                    fragment.reloadViews();
            }
        }

    }

}
