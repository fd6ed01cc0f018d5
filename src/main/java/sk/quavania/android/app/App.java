/*
 * Keeps app-wide state: the chosen locality, stored in the preferences and passed to
 * PurchaseLibrary, the last location, the location permission flag, and the synced events and
 * static data. Setting either data set notifies its listeners; clearing it does not. onCreate
 * reads the saved locality before it initializes the library, so the library starts with that
 * locality. The App also builds the side menu for AppBaseActivity screens and hands image loading
 * and themes to the PurchaseLibrary singleton.
 */
package sk.quavania.android.app;

import android.view.View;
import android.widget.FrameLayout;
import sk.quavania.library.ui.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.base.BaseApplication;
import app.purchase.core.PurchaseAppUser;
import app.purchase.core.PurchaseLibrary;

import sk.quavania.android.R;
import sk.quavania.android.app.menu.MainMenu;
import sk.quavania.android.base.entities.notification.NotificationType;
import sk.quavania.android.entities.EventsData;
import sk.quavania.android.entities.GeoLocation;
import sk.quavania.android.entities.StaticData;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.Locality;

/**
 * The application: it holds the chosen locality, the last location, the synced events and static
 * data with their listeners, and builds the side menu of every AppBaseActivity.
 */
public class App extends BaseApplication {

	/**
	 * Null until a locality has been chosen; hasLocality tests for this.
	 */
	private Locality locality;
	private GeoLocation lastKnownLocation;
	private boolean locationPermissionAsked;
	private EventsData eventsData;
	private StaticData staticData;
	/**
	 * The App keeps each added listener until it is removed, so listeners stay referenced beyond
	 * the screens that added them.
	 */
	private ArrayList<StaticDataListener> staticDataListeners = new ArrayList<>();
	private ArrayList<EventsDataListener> eventsDataListeners = new ArrayList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Locality.valueOf throws IllegalArgumentException if the saved name matches no constant.
		String localityName = getPreferences().get("locality", String.class);
		locality = localityName == null ? null : Locality.valueOf(localityName);
		// The locality may still be null here on first launch.
		PurchaseLibrary.initialize(this, new PurchaseLibrary.PurchaseLibraryBuilder()
				.setLibraryConfig(locality)
				.setPrimaryColorResId(R.style.AppTheme)
				.setAccentColorResId(R.style.AppThemeDialogActivity), this);
		NotificationType.prepareChannels(this, NotificationType.getTypesQuavania());
	}

	@Override
	public View createSidePanel(BaseActivity baseActivity, FrameLayout sidePanel) {
		// Any other activity gets no side panel; the cast below needs the activity to implement
		// MainMenu.MenuListener, which AppBaseActivity does.
		if (!(baseActivity instanceof AppBaseActivity)) {
			return null;
		}
		return MainMenu.createMenuView((AppBaseActivity) baseActivity, baseActivity.getLayoutInflater(), sidePanel, (MainMenu.MenuListener) baseActivity);
	}

	public boolean hasLocality() {
		return locality != null;
	}

	public Locality getLocality() {
		return locality;
	}

	/**
	 * Kept in the preferences, and handed to the library whose requests carry it.
	 */
	public void setLocality(Locality locality) {
		// The field is set before the save; a null locality would make locality.name() throw
		// NullPointerException.
		this.locality = locality;
		getPreferences().put("locality", locality.name());
		// commit writes the preference synchronously before the library gets the new locality.
		getPreferences().save();
		PurchaseLibrary.getInstance().setConfig(locality);
	}

	public GeoLocation getLastKnownLocation() {
		return lastKnownLocation;
	}

	public void setLocation(GeoLocation location) {
		lastKnownLocation = location;
	}

	public void setLastKnownLocation(GeoLocation location) {
		setLocation(location);
	}

	/**
	 * The area of the venues that have performances, whose centre the map shows when no location
	 * is known; null when there are no such venues.
	 */
	public LatLngBounds getRegion() {
		if (getEventsData() == null) {
			return null;
		}
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		boolean hasPoints = false;
		// A null filter asks searchPerformances for every performance, and each venue widens the
		// bounds. LatLngBounds.Builder.build() throws IllegalStateException when no point was
		// included, hence the hasPoints flag.
		for (Performance performance : getEventsData().searchPerformances((EventsData.FilterSettings) null)) {
			bounds.include(new LatLng(performance.getVenue().getLatitude(), performance.getVenue().getLongitude()));
			hasPoints = true;
		}
		return hasPoints ? bounds.build() : null;
	}

	public boolean isLocationPermissionAsked() {
		return locationPermissionAsked;
	}

	public void setLocationPermissionAsked() {
		locationPermissionAsked = true;
	}

	public boolean hasAskedLocationPermission() {
		return isLocationPermissionAsked();
	}

	public void setAskedLocationPermission() {
		setLocationPermissionAsked();
	}

	public boolean hasStaticData() {
		return staticData != null;
	}

	public boolean isCategoryTreeLoaded() {
		return hasStaticData();
	}

	public StaticData getStaticData() {
		return staticData;
	}

	/**
	 * getEventCategories and getCategoryTree both return the same StaticData object as
	 * getStaticData.
	 */
	public StaticData getEventCategories() {
		return getStaticData();
	}

	public StaticData getCategoryTree() {
		return getStaticData();
	}

	public void setStaticData(StaticData staticData) {
		this.staticData = staticData;
		// The loop runs over a copy, so a listener can remove itself inside its callback without a
		// ConcurrentModificationException.
		for (StaticDataListener listener : new ArrayList<>(staticDataListeners)) {
			listener.onStaticDataChanged();
		}
	}

	public void clearStaticData() {
		// Clearing does not notify the static data listeners.
		staticData = null;
	}

	public void addStaticDataListener(StaticDataListener listener) {
		// Adding the same listener twice keeps a single entry, so it is called once per change.
		if (!staticDataListeners.contains(listener)) {
			staticDataListeners.add(listener);
		}
	}

	public void removeStaticDataListener(StaticDataListener listener) {
		staticDataListeners.remove(listener);
	}

	public boolean hasEventsData() {
		return eventsData != null;
	}

	public EventsData getEventsData() {
		return eventsData;
	}

	public EventsData getEventData() {
		return getEventsData();
	}

	public void setEventsData(EventsData eventsData) {
		this.eventsData = eventsData;
		// This loop also runs over a copy, for the same reason as the static data loop.
		for (EventsDataListener listener : new ArrayList<>(eventsDataListeners)) {
			listener.onEventsDataChanged();
		}
	}

	public void clearEventsData() {
		eventsData = null;
	}

	public void addEventsDataListener(EventsDataListener listener) {
		if (!eventsDataListeners.contains(listener)) {
			eventsDataListeners.add(listener);
		}
	}

	public void removeEventsDataListener(EventsDataListener listener) {
		eventsDataListeners.remove(listener);
	}

	public boolean isDataReady() {
		// True only when both data sets exist and report isInitialized(); a sync that returned
		// nothing leaves its field null and this false.
		return eventsData != null && eventsData.isInitialized() && staticData != null && staticData.isInitialized();
	}

	public void loadImage(String url, ImageView view) {
		PurchaseLibrary.getInstance().loadImage(url, view);
	}

	public void displayImage(String url, ImageView view) {
		loadImage(url, view);
	}

	public void loadImage(String url, ImageView view, String oldUrl) {
		PurchaseLibrary.getInstance().loadImageIfChanged(url, view, oldUrl);
	}

	/**
	 * Screens take the first theme, dialogs the second.
	 */
	public void setThemes(int themeResId, int dialogThemeResId) {
		// The first id becomes the library's primary colour id and the second its accent colour
		// id, as in onCreate.
		PurchaseLibrary.getInstance().setPrimaryColorResId(themeResId);
		PurchaseLibrary.getInstance().setAccentColorResId(dialogThemeResId);
	}

	public interface StaticDataListener {
		void onStaticDataChanged();
	}

	public interface EventsDataListener {
		void onEventsDataChanged();
	}
}
