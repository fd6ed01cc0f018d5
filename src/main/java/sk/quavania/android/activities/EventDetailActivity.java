/*
 * Shows one event's detail screen by loading the event, then its performances, and building
 * section fragments once both have arrived. refreshContent drives every step: it sends the next
 * request according to the requested and received flags, and each response handler stores its
 * data, sets its flag and calls refreshContent again. For an exhibit there is one extra step: the
 * available dates are fetched first, then the performances for a single date. Static data must be
 * present before any request, otherwise a sync is started and onStaticDataChanged resumes the
 * flow. The flags and loaded data are saved in the Bundle, so a recreated activity continues
 * without sending the same requests again.
 */
package sk.quavania.android.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.purchase.core.PurchaseLibrary;
import app.event.detail.sections.BaseSection;
import app.event.detail.sections.CitiesSection;
import app.event.detail.sections.DatesSection;
import app.event.detail.sections.HeaderSection;
import app.event.detail.sections.SectionType;
import share.ShareOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import sk.quavania.android.R;
import sk.quavania.android.app.App;
import sk.quavania.android.app.AppBaseActivity;
import sk.quavania.android.app.AppBaseFragment;
import sk.quavania.android.app.AppThemeUtils;
import sk.quavania.android.app.SyncStaticDataService;
import sk.quavania.android.purchase.activities.BuyTicketsActivity;
import sk.quavania.android.purchase.app.UpdateCheckUtils;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Event.EventCategory;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.Locality;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.utils.AppConfig;
import sk.quavania.library.utils.DateFormatUtils;

/**
 * Activity for event detail
 */
public class EventDetailActivity extends AppBaseActivity implements
		BaseSection.SectionHost, HeaderSection.OnBuyClickListener, DatesSection.OnDatesClickListener, CitiesSection.OnCitiesClickListener,
		App.StaticDataListener {

	/**
	 * Each template's "{id}" is replaced with eventId by the request methods below, and the
	 * locality is appended as a query parameter.
	 */
	private static final String EVENT_OUT_URL = AppConfig.BASE_URL + "event/{id}/out";
	private static final String QUICK_PURCHASE_URL = AppConfig.BASE_URL + "performance/quickpurchaseout?id_event_out={id}&purpose=www&minimal=true";
	private static final String QUICK_PURCHASE_CALENDAR_URL = AppConfig.BASE_URL + "performance/quickpurchaseout/calendar?id_event_out={id}&purpose=www&minimal=true";



	/**
	 * Stores the performances list, then calls refreshContent again; once the event has also
	 * arrived, that call builds the sections or refreshes them. Connection, parsing and status
	 * failures switch the screen to an error view.
	 */
	private class PerformancesResponseHandler extends RequestQueue.EmptyResponseProcessor {
		public PerformancesResponseHandler(Response response) {
			super(response);
		}

		@Override
		protected void onConnectionError() {
			super.onConnectionError();
			showConnectionError();
		}

		@Override
		protected void onInvalidResponse() {
			super.onInvalidResponse();
			showError();
		}

		@Override
		protected void onStatusError(ResultStatus status) {
			super.onStatusError(status);
			showError();
		}

		@Override
		protected void onSuccess(ResponseObject response) {
			// Wrapping the fixed-size list from Arrays.asList in an ArrayList gives a resizable
			// list that can also be put into the Bundle as a parcelable ArrayList.
			performances = new ArrayList<>(Arrays.asList((Performance[]) response.getReturnedObject()));
			performancesReceived = true;
			refreshContent();
		}
	}

	/**
	 * Stores the event and calls refreshContent, which then sends the performances or dates
	 * request because eventReceived is now true.
	 */
	private class EventResponseHandler extends RequestQueue.EmptyResponseProcessor {
		public EventResponseHandler(Response response) {
			super(response);
		}

		@Override
		protected void onConnectionError() {
			super.onConnectionError();
			showConnectionError();
		}

		@Override
		protected void onInvalidResponse() {
			super.onInvalidResponse();
			showError();
		}

		@Override
		protected void onStatusError(ResultStatus status) {
			super.onStatusError(status);
			showError();
		}

		@Override
		protected void onSuccess(ResponseObject response) {
			event = (Event) response.getReturnedObject();
			eventReceived = true;

			refreshContent();

			// The menu item is null until onPrepareOptionsMenu has run; while the event is missing
			// that method hides the item, so it is shown here once the event has loaded.
			if (shareMenuItem != null) shareMenuItem.setVisible(true);

			// onResume passes this time to UpdateCheckUtils.isUpdateCheckDue to decide whether the
			// screen is stale and must be reopened.
			loadedAt = new Date();
		}
	}

	/**
	 * Each "requested" flag stops refreshContent from sending the same request twice, and each
	 * "received" flag is set only by a success handler; all four are saved and restored with the
	 * state.
	 */
	private boolean eventReceived;
	private boolean performancesRequested;
	private boolean performancesReceived;

	/**
	 * Stays null until refreshContent inflates event_detail_main, so a null value also means the
	 * sections have not been built yet.
	 */
	private SwipeRefreshLayout swipeRefresher;
	private NestedScrollView scrollView;

	private MenuItem shareMenuItem;

	private Date loadedAt;

	private Event event;
	private int eventId;
	private EventCategory eventCategory;
	private Locality locality;
	/**
	 * Null means the dates have not been fetched yet, while an empty list means the server
	 * returned none; refreshContent and buildSectionList handle these two cases differently.
	 */
	private ArrayList<Date> availableDates;
	private ArrayList<Performance> performances;

	//for show performances for defined date
	private long preselectedDate;

	/**
	 * Set as soon as requestEvent is called, so the event is fetched only once per load, and reset
	 * by pull-to-refresh and by the error buttons.
	 */
	private boolean eventRequested;

	/**
	 * The ordered section types filled by buildSectionList, the fragments created for them in the
	 * same order, and the same fragments looked up by type.
	 */
	private ArrayList<SectionType> sections = new ArrayList<>();
	private ArrayList<BaseSection> sectionFragments = new ArrayList<>();
	private HashMap<SectionType, BaseSection> sectionFragmentsByType = new HashMap<>();

	/**
	 * Puts eventId, category and locality into the extras under the keys that restoreState reads.
	 * A null locality falls back to the app's current locality, and the category's themes are set
	 * on the App before the activity starts.
	 */
	public static final void start2(Activity activity, int eventId, Locality locality, EventCategory eventCategory) {
		Intent intent = new Intent(activity, EventDetailActivity.class);
		intent.putExtra("eventId", eventId);
		intent.putExtra("eventCategory", eventCategory);
		App app = (App) activity.getApplicationContext();
		intent.putExtra("locality", (locality == null ? app.getLocality() : locality).name());

		app.setThemes(AppThemeUtils.getThemeForCategory(activity, eventCategory).getPrimaryTheme(), AppThemeUtils.getThemeForCategory(activity, eventCategory).getSecondaryTheme());

		activity.startActivity(intent);
	}

	/**
	 * Same extras and theme setup as start2, but the fragment starts the activity.
	 */
	public static final void startFromFragment(AppBaseFragment fragment, int eventId, Locality locality, EventCategory eventCategory) {
		Intent intent = new Intent(fragment.getContext(), EventDetailActivity.class);
		intent.putExtra("eventId", eventId);
		intent.putExtra("eventCategory", eventCategory);
		App app = (App) fragment.getContext().getApplicationContext();
		intent.putExtra("locality", (locality == null ? app.getLocality() : locality).name());

		app.setThemes(AppThemeUtils.getThemeForCategory(fragment.getContext(), eventCategory).getPrimaryTheme(), AppThemeUtils.getThemeForCategory(fragment.getContext(),eventCategory).getSecondaryTheme());

		fragment.startActivity(intent);
	}

	/**
	 * Also passes a timestamp in milliseconds; a value above zero makes an exhibit load its
	 * performances for that date instead of its first available date.
	 */
	public static final void startWithDate(AppBaseFragment fragment, int eventId, Locality locality, EventCategory eventCategory, long timestamp){
		Intent intent = new Intent(fragment.getContext(), EventDetailActivity.class);
		intent.putExtra("eventId", eventId);
		intent.putExtra("eventCategory", eventCategory);
		App app = (App) fragment.getContext().getApplicationContext();
		intent.putExtra("locality", (locality == null ? app.getLocality() : locality).name());
		intent.putExtra("preselectedDate", timestamp);

		app.setThemes(AppThemeUtils.getThemeForCategory(fragment.getContext(), eventCategory).getPrimaryTheme(), AppThemeUtils.getThemeForCategory(fragment.getContext(),eventCategory).getSecondaryTheme());

		fragment.startActivity(intent);
	}

	/**
	 * Finds the fragment tagged "eventSection_" plus the type name, which the fragment manager
	 * keeps across recreation. A new fragment is created from the current event and performances.
	 * A retained one is removed and added again so that it lands in the holder in list order, and
	 * the method then returns true so its data can be refreshed. While finishing, no transaction
	 * runs, but the lists are still updated.
	 */
	private boolean addSection(SectionType sectionType) {
		final String tag = "eventSection_" + sectionType.name();

		final FragmentManager fragmentManager = getSupportFragmentManager();

		BaseSection section = (BaseSection) fragmentManager.findFragmentByTag(tag);

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		boolean needsRefresh = false;

		if (!isFinishing()) {
			if (section == null) {
				section = sectionType.createSection(event, performances);
				transaction.add(R.id.sections_holder, section, tag);
				section.setHost(this);
				transaction.commit();
			} else {
				needsRefresh = true;

				FragmentTransaction removeTransaction = fragmentManager.beginTransaction();
				removeTransaction.remove(section);
				removeTransaction.commit();
				// Runs the removal right away, so the same instance is detached before the add
				// below commits.
				fragmentManager.executePendingTransactions();

				transaction.add(R.id.sections_holder, section, tag);
				section.setHost(this);
				transaction.commit();
			}
		}

		sectionFragments.add(section);
		sectionFragmentsByType.put(sectionType, section);

		return needsRefresh;
	}

	/**
	 * Clears both collections before adding the fragments again, so their order follows the
	 * sections list.
	 */
	private void rebuildSections() {
		sectionFragments.clear();
		sectionFragmentsByType.clear();

		boolean refreshNeeded = false;

		for (SectionType sectionType : sections) {
			refreshNeeded |= addSection(sectionType);
		}

		if (refreshNeeded) {
			// we removed and added a fragment, let's refresh all of them
			for (BaseSection section : sectionFragments) {
				section.refresh();
			}
		}
	}

	/**
	 * Returns true if at least one performance has a venue whose longitude and latitude are both
	 * non-zero; for example, a venue at longitude 0 and latitude 48.1 does not count.
	 */
	private boolean hasVenueLocation() {
		for (Performance performance : performances) {
			if (performance.getVenue() != null &&
					performance.getVenue().getLongitude() != 0f &&
					performance.getVenue().getLatitude() != 0f) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Pull-to-refresh clears all four flags, so refreshContent starts over with the event request.
	 * Because swipeRefresher already exists, the sections are refreshed when the data arrives
	 * rather than rebuilt.
	 */
	private void initListeners() {

		swipeRefresher.setNestedScrollingEnabled(true);

		swipeRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				eventReceived = false;
				eventRequested = false;
				performancesRequested = false;
				performancesReceived = false;
				refreshContent();
				onContentRefreshed();
				swipeRefresher.setRefreshing(false);
			}
		});


		// Pull-to-refresh is allowed only when the scroll view is at the top. For example, before
		// any scroll it is enabled, at scrollY 120 it is disabled, and back at 0 it is enabled
		// again.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

			boolean wasScrolled;

			@Override
			public void onScrollChanged() {

				if (!wasScrolled && scrollView.getScrollY() != 0) {
					wasScrolled = true;
				}

				if (!wasScrolled) {
					swipeRefresher.setEnabled(true);
				} else {
					if (scrollView.getScrollY() == 0) {
						swipeRefresher.setEnabled(true);
					} else {
						swipeRefresher.setEnabled(false);
					}
				}
			}
		});
	}

	/**
	 * The order here is the on-screen order: header, then either the calendar (exhibits) or the
	 * performances list, then the information sections, and a map only if some venue has
	 * coordinates. Items are appended without clearing, and the null check on swipeRefresher in
	 * refreshContent ensures this runs only once.
	 */
	private void buildSectionList() {

		sections.add(SectionType.header);

		if (event.isExhibit()) {
			// An exhibit without dates has no day to show.
			if (!availableDates.isEmpty()) sections.add(SectionType.performancesCalendar);
		} else {
			sections.add(SectionType.performances);
		}

		sections.add(SectionType.informationHeader);

		sections.add(SectionType.about);

		sections.add(SectionType.changes);

		if (hasVenueLocation()) {
			sections.add(SectionType.map);
		}
	}

	/**
	 * Code 347 sends the response to DatesResponseHandler. performancesRequested is left false, so
	 * the next refreshContent call moves on to the request for a single date.
	 */
	private void requestDates() {
		String url = QUICK_PURCHASE_CALENDAR_URL.replace("{id}", String.valueOf(eventId));

		Request request = new Request(url, Date[].class);
		request.appendQuery("locality", locality.getServerParam());
		request.setCode(347);

		makeRequest(request);
	}

	/**
	 * Code 345 sends the response to EventResponseHandler.
	 */
	private void requestEvent() {
		String url = EVENT_OUT_URL.replace("{id}", String.valueOf(eventId));

		Request request = new Request(url, Event.class);
		request.appendQuery("locality", locality.getServerParam());
		request.setCode(345);

		makeRequest(request);
	}

	/**
	 * Code 346 sends the response to PerformancesResponseHandler.
	 */
	private void requestPerformances() {
		String url = QUICK_PURCHASE_URL.replace("{id}", String.valueOf(eventId));

		Request request = new Request(url, Performance[].class);
		request.appendQuery("locality", locality.getServerParam());
		request.setCode(346);

		makeRequest(request);
	}

	/**
	 * An empty availableDates falls back to the current date, unless preselectedDate replaces it.
	 */
	private void requestPerformancesOnDate(){
		String url = QUICK_PURCHASE_URL.replace("{id}", String.valueOf(eventId));
		Request request = new Request(url, Performance[].class);
		Calendar calendar = Calendar.getInstance();
		if (!availableDates.isEmpty()) calendar.setTime(availableDates.get(0)); // in order to load first date

		// The time is converted to seconds and formatted with "%20" already encoded in place of
		// the space, because it goes straight into the query string.
		String datetime = DateFormatUtils.formatTimestamp((int) (calendar.getTimeInMillis()/1000), "yyyy-MM-dd%20HH:mm");

		// A preselected timestamp in milliseconds replaces the first available date.
		if(preselectedDate > 0){ // load for given date in milliseconds
			calendar.setTimeInMillis(preselectedDate);
			datetime = DateFormatUtils.formatTimestamp((int) ((calendar.getTimeInMillis() + 0)/1000), "yyyy-MM-dd%20HH:mm");
		}

		request.appendQuery("dayOnlyDate",datetime);
		request.appendQuery("locality",locality.getServerParam());

		// Uses the same code as requestPerformances, so this response is also handled by
		// PerformancesResponseHandler.
		request.setCode(346);

		makeRequest(request);
	}

	/**
	 * A saved Bundle takes priority over the intent. The intent carries only the id, category,
	 * locality and an optional date, so a fresh start requests everything. The keys used here,
	 * including "perfomances", must match those in onSaveInstanceState.
	 */
	private void restoreState(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			eventRequested = savedInstanceState.getBoolean("eventRequested");
			eventReceived = savedInstanceState.getBoolean("eventReceived");
			performancesRequested = savedInstanceState.getBoolean("performancesRequested");
			performancesReceived = savedInstanceState.getBoolean("performancesReceived");
			event = savedInstanceState.getParcelable("event");
			eventId = savedInstanceState.getInt("eventId");
			eventCategory = savedInstanceState.getParcelable("eventCategory");
			locality = Locality.valueOf(savedInstanceState.getString("locality"));
			performances = savedInstanceState.getParcelableArrayList("perfomances");
			availableDates = (ArrayList<Date>) savedInstanceState.getSerializable("dates");
			preselectedDate = savedInstanceState.getLong("preselectedDate");
			loadedAt = UpdateCheckUtils.getUpdateCheckerDate(savedInstanceState);
		} else if (getIntent() != null && getIntent().getExtras() != null) {
			eventId = getIntent().getExtras().getInt("eventId");
			eventCategory = getIntent().getExtras().getParcelable("eventCategory");
			locality = Locality.valueOf(getIntent().getExtras().getString("locality"));
			if(getIntent().getExtras().containsKey("preselectedDate")) // load date for performance
			preselectedDate = getIntent().getExtras().getLong("preselectedDate");
		}
	}

	/**
	 * Adds up getTop of the performances section and of each parent until it reaches scrollView,
	 * which gives the section's offset inside the scrolled content, then animates scrollY there.
	 * The duration is half of pxToDp(top), so a result of 400 gives 200 ms.
	 */
	private void scrollToPerformances() {
		View section = findViewById(R.id.performances_section);

		if (section != null) {
			int top = 0;

			do {
				top += section.getTop();
				section = (View) section.getParent();
			} while (section != scrollView);

			int duration = DateFormatUtils.pxToDp(getContext(), top) / 2;

			ObjectAnimator scrollAnimation =
					ObjectAnimator.ofInt(scrollView, "scrollY", top).setDuration(duration);

			scrollAnimation.start();
		}
	}

	/**
	 * Runs after creation, after every response and after every refresh trigger, and moves loading
	 * forward one step at a time based on the flags. Static data and a locality are required
	 * before anything else happens.
	 */
	private void refreshContent() {

		if (!getApp().hasStaticData()) {
			// This returns early; the sync service then notifies onStaticDataChanged, which calls
			// this method again.
			syncStaticData();
			return;
		}

		if (locality == null) {
			showError();
			return;
		}

		if (!eventRequested) {
			requestEvent();
			eventRequested = true;
		}

		// Once the event is in: a regular event requests its performances; an exhibit without
		// dates requests the dates and leaves the flag false so the next pass continues; an
		// exhibit with dates requests the performances for one date.
		if (eventReceived && !performancesRequested) {
			if (!event.isExhibit()) {
				requestPerformances();
				performancesRequested = true;
			} else if (event.isExhibit() && availableDates == null) {
				requestDates();
			} else if(event.isExhibit() && availableDates != null) {
				requestPerformancesOnDate();
				performancesRequested = true;
			}
		}

		// The first time both pieces have arrived, the loading layout is replaced and the sections
		// are built; on later passes, such as after pull-to-refresh, the existing sections only
		// refresh.
		if (eventReceived && performancesReceived) {
			if (swipeRefresher == null) {
				setContentView(R.layout.event_detail_main);
				swipeRefresher = (SwipeRefreshLayout) findViewById(R.id.refresher);
				scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
				initListeners();
				buildSectionList();
				rebuildSections();
			} else {
				for (BaseSection section : sectionFragments) {
					section.refresh();
				}
			}

			showContent();
		}
	}

	private void syncStaticData() {

		// Avoids starting a second sync while one is already running.
		if (SyncStaticDataService.isLoading()) {
			return;
		}

		SyncStaticDataService.start(getContext());
	}

	/**
	 * Retries only the event request; the performance flags keep their values.
	 */
	@Override
	public void onBottomButtonClick() {
		super.onBottomButtonClick();
		eventRequested = false;
		refreshContent();
	}

	/**
	 * Clears both request flags, so the event and the performances are requested again.
	 */
	@Override
	public void onTopButtonClick() {
		super.onTopButtonClick();
		eventRequested = false;
		performancesRequested = false;
		refreshContent();
	}

	@Override
	public Event getEvent() {
		return event;
	}

	@Override
	public void onDatesClick() {
		scrollToPerformances();
	}

	@Override
	public ArrayList<Performance> getPerformances() {
		return performances;
	}

	@Override
	public void onStaticDataChanged() {
		refreshContent();
	}


	@Override
	public void onCitiesClick() {
		scrollToPerformances();
	}

	/**
	 * Replaces this screen with a new detail screen for the event's out id, keeping the same
	 * category and locality.
	 */
	public final void restartForEventOut() {
		final Intent intent = new Intent(this, EventDetailActivity.class);
		intent.putExtra("eventId", getEvent().getEventOutId());
		intent.putExtra("eventCategory", eventCategory);
		intent.putExtra("locality", (locality == null ? getApp().getLocality() : locality).name());
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 7461 is the request code that onResume passes to StartActivity. If static data or the
		// event is still missing on return, the screen closes; otherwise it reopens itself with
		// the same extras.
		if (requestCode == 7461) {
			if (!getApp().hasStaticData()) {
				finish();
			} else {
				if(event == null){
					finish();
				} else if(event != null){
					EventDetailActivity.start2(this, eventId, locality, eventCategory);
					finish();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate so that it applies to the views created
		// afterwards.
		setTheme(PurchaseLibrary.getInstance().getPrimaryColorResId());

		super.onCreate(savedInstanceState);

		getNavigation().enableUpNavigation();

		restoreState(savedInstanceState);

		// The loading layout stays visible until refreshContent inflates event_detail_main.
		setContentView(R.layout.loading_inverse);
		refreshContent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Sharing is offered only through the share item, which stays hidden until the event has
		// loaded.
		if (item.getItemId() == R.id.menu_share) {
			ShareActivity.start(this, event, ShareOption.Channel.others);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Pairs with addStaticDataListener in onResume, so static-data changes reach this screen only
	 * while it is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		getApp().removeStaticDataListener(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared before inflating, because this runs on every preparation and would
		// otherwise add duplicate items.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_event_detail, menu);

		shareMenuItem = menu.findItem(R.id.menu_share);

		if(event == null) {
			shareMenuItem.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Sends each response to a handler according to the code set on its request.
	 */
	@Override
	public void onResponse(Response response) {

		if (response.getRequest().getCode() == 345) {
			new EventResponseHandler(response).process();
		}else if (response.getRequest().getCode() == 346) {
			new PerformancesResponseHandler(response).process();
		}else if (response.getRequest().getCode() == 347){
			new DatesResponseHandler(response).process();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without static data, StartActivity is opened for a result handled in onActivityResult.
		// Otherwise, if the update check is due, an event is shown and no event request is
		// waiting, the screen reopens itself to load fresh data.
		if (!getApp().hasStaticData()) {
			StartActivity.startWithRequestCode(this, 7461);
		} else {
			getApp().addStaticDataListener(this);

			if (UpdateCheckUtils.isUpdateCheckDue(loadedAt) &&
					event != null &&
					(!eventRequested || eventReceived)) {

				EventDetailActivity.start2(this, eventId, locality, eventCategory);
				finish();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("eventId", eventId);
		outState.putParcelable("eventCategory", eventCategory);
		// A null locality is not saved, so after restoring, the "locality" key is absent.
		if (locality != null)
			outState.putString("locality", locality.name());

		outState.putBoolean("eventRequested", eventRequested);
		outState.putBoolean("eventReceived", eventReceived);
		outState.putBoolean("performancesRequested", performancesRequested);
		outState.putBoolean("performancesReceived", performancesReceived);

		outState.putParcelable("event", event);
		outState.putParcelableArrayList("perfomances", performances);
		outState.putSerializable("dates",availableDates);
		outState.putLong("preselectedDate", preselectedDate);

		UpdateCheckUtils.putUpdateCheckerDate(outState, loadedAt);
	}


	/**
	 * Returns zero when no date was preselected.
	 */
	@Override
	public long getTimestamp() {
		return preselectedDate;
	}

	/**
	 * Lets a section replace the list; hasVenueLocation and onBuyClick read the replaced list from
	 * then on.
	 */
	@Override
	public void setPerformances(ArrayList<Performance> newPerformances) {
		this.performances = newPerformances;
	}

	@Override
	public Date[] getExhibitDates() {
		// Hands out a new array, so the caller cannot change availableDates through it.
		return availableDates.toArray(new Date[0]);
	}

	@Override
	public void onBuyClick() {
		// A regular event with exactly one performance goes straight to ticket purchase, using
		// that performance's id and its venue's id; every other case scrolls to the performance
		// list instead.
		if (!event.isExhibit() && performances.size() == 1) {
			BuyTicketsActivity.startWithIds(this, event.getLocality(), performances.get(0).getID(), performances.get(0).getVenue().getID());
		} else {
			scrollToPerformances();
		}
	}

	/**
	 * Handles the response with the available exhibit dates
	 */
	private class DatesResponseHandler extends RequestQueue.EmptyResponseProcessor {
		public DatesResponseHandler(Response response) {
			super(response);
		}

		@Override
		protected void onConnectionError() {
			super.onConnectionError();
			showConnectionError();
		}

		@Override
		protected void onInvalidResponse() {
			super.onInvalidResponse();
			showError();
		}

		@Override
		protected void onStatusError(ResultStatus status) {
			super.onStatusError(status);
			showError();
		}

		@Override
		protected void onSuccess(ResponseObject response) {

			// Failures show an error screen through the overrides above.
			// performancesRequested is still false, so refreshContent now requests the
			// performances for a date.
			Date[] result = (Date[]) response.getReturnedObject();

			// An empty result leaves availableDates non-null, so the dates are not requested again
			// and buildSectionList leaves out the calendar section.
			availableDates = new ArrayList<>(Arrays.asList(result));
			refreshContent();
		}
	}
}
