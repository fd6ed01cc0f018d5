/*
 * Keeps one process-wide purchase library on top of PortalLibrary: initialize builds it from a
 * builder and a view factory, and getInstance hands it out afterwards. It persists the signed-in
 * PurchaseAppUser in preferences and builds default request parameters from the package's metadata
 * and version. It also serves two one-shot listener queues. Event listeners are answered by one
 * quick-purchase request whose performances become Event objects, and weakly held ticket-package
 * listeners are answered when updateTicketPackages stores packages for the logged-in user.
 */
package app.purchase.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import app.preferences.PreferenceStore;
import sk.quavania.android.purchase.activities.QuavaniaMyTicketsActivity;
import sk.quavania.android.purchase.app.PurchaseUtils;
import sk.quavania.android.purchase.app.SyncMyTicketsService;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PerformanceCurrentState;
import sk.quavania.android.purchase.entities.simple.Event;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.entities.simple.Venue;
import sk.quavania.library.Locality;
import sk.quavania.library.LibraryException;
import sk.quavania.library.PortalLibrary;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.dev.DevConsole;
import sk.quavania.library.font.TypefaceLoader;
import sk.quavania.library.utils.AppConfig;
import sk.quavania.library.utils.DateFormatUtils;

public class PurchaseLibrary extends PortalLibrary {


	/**
	 * Built once in the static block; {locality} stays as a token that loadPerformances replaces
	 * with the current locality's server parameter.
	 */
	private static final String quickPurchaseUrl;

	static {
		quickPurchaseUrl = AppConfig.baseUrl + "performance/quickpurchaseout?purpose=www&minimal=true&locality={locality}";
	}

	private PurchaseViewFactory viewFactory;

	/**
	 * Allows one instance per process; a second call throws LibraryAlreadyCreated. logDiagnostics
	 * must run after the assignment because it reads through getInstance.
	 */
	public static void initialize(Context context, PurchaseLibraryBuilder builder, PurchaseViewFactory viewFactory) throws LibraryException {
		if (PortalLibrary.instance != null) {
			throw new LibraryException(LibraryException.ErrorType.LibraryAlreadyCreated);
		}
		PortalLibrary.instance = new PurchaseLibrary(context, builder, viewFactory);
		logDiagnostics();
	}


	/**
	 * Throws LibraryNotCreated until initialize has run; the cast relies on initialize being the
	 * code that set the shared instance.
	 */
	public static PurchaseLibrary getInstance() throws LibraryException {
		if (PortalLibrary.instance == null) {
			throw new LibraryException(LibraryException.ErrorType.LibraryNotCreated);
		}
		return (PurchaseLibrary) PortalLibrary.instance;
	}


// Instance fields

	private int primaryColorResId;
	private int accentColorResId;
	private boolean syncEnabled;
	private boolean loadingInProgress;
	private int defaultStyleResId;
	private int partnerId;
	/**
	 * Listeners are held weakly so the library does not keep a registered screen alive; each entry
	 * is removed after one notification.
	 */
	private ArrayList<WeakReference<TicketPackagesListener>> ticketPackageListeners = new ArrayList<>();
	/**
	 * True from addTicketPackageListener until the next notification, telling callers a package
	 * load is pending.
	 */
	private boolean ticketPackagesRequested = false;

	/**
	 * Held strongly and emptied each time a performance load answers them.
	 */
	private ArrayList<EventsListener> eventsListeners = new ArrayList<>();
	/**
	 * One count per locality, indexed by the ordinal of the current config, so it assumes getAll
	 * has one entry per ordinal; a config of ordinal 1 reads and writes slot 1.
	 */
	private int[] ticketCountsByState = new int[Locality.getAll().length];

	private PurchaseLibrary(Context context, PurchaseLibraryBuilder builder, PurchaseViewFactory viewFactory) {
		super(context, builder.getLibraryConfig());
		this.primaryColorResId = builder.getPrimaryColorResId();
		this.accentColorResId = builder.getAccentColorResId();
		this.syncEnabled = builder.isSyncEnabled();
		setStorage(builder.getNavigator());
		this.defaultStyleResId = builder.getDefaultStyleResId();
		// readPartnerId must run before initHeaders, which adds the idpartner parameter only when
		// partnerId is non-zero.
		readPartnerId();
		initHeaders();
		this.viewFactory = viewFactory;
	}

	@Override
	protected void init() {
		// Pairs with notifyUserChanged: the boolean flag says whether a stored PurchaseAppUser
		// exists under purchaseAppUser.
		Boolean isAppUser = getPreferences().get("isPurchaseAppUser", Boolean.class);

		if (isAppUser != null && isAppUser) {
			try {
				this.activeUser = getPreferences().get("purchaseAppUser", PurchaseAppUser.class);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				// If the stored user can't be read back, logout clears the session rather than
				// leaving it half restored.
				logout();
			}

		}
	}

	@Override
	protected void notifyUserChanged() {
		PreferenceStore prefs = getPreferences();
		// The flag and the stored user are written together and saved, so init finds either both
		// or a false flag.
		prefs.put("isPurchaseAppUser", activeUser != null);

		if (activeUser != null) {
			prefs.put("purchaseAppUser", getActiveUser());
		} else {
			prefs.remove("purchaseAppUser");
		}
		prefs.save();

	}

	private void readPartnerId() {
		try {
			ApplicationInfo appInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
			// A missing metadata bundle or a missing key both leave partnerId at 0, which
			// initHeaders treats as no partner.
			partnerId = appInfo.metaData != null ? appInfo.metaData.getInt("sk.quavania.app.partnerid") : 0;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			partnerId = 0;
		}
	}

	private void initHeaders() {
		// Replaces the whole map on each call, so anything added earlier by addHeaders is dropped
		// and must be passed again.
		defaultParams = new HashMap<String, String>();
		String language = getContext().getResources().getConfiguration().locale.getLanguage();
		int appCode = 0;
		defaultParams.put("lang", language);
		try {
			appCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
			// When the package info can't be read, the client version parameter is left out.
			defaultParams.put("x-api-client-version", String.valueOf(appCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		defaultParams.put("api-access-header", "{API-ACCESS-HEADER-PLACEHOLDER}");
		if (partnerId != 0) {
			defaultParams.put("idpartner", String.valueOf(partnerId));
		}
	}

	/**
	 * Reads through getInstance, so it must only run once the instance is set.
	 */
	private static void logDiagnostics() {
		DevConsole.setDebugValue("Partner ID", String.valueOf(PurchaseLibrary.getInstance().getPartnerId()));


		if (PurchaseLibrary.getInstance().isLoggedIn()) {
			// Shows the email and the anonymized token, not the raw token.
			DevConsole.setDebugValue("Active user", PurchaseLibrary.getInstance().getActiveUser().getEmail() + "\n" + PurchaseLibrary.getInstance().getActiveUser().getAnonymizedToken());
		} else {
			DevConsole.setDebugValue("Active user", "no active user");
		}
	}

	public View createView(Context context, LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
		return viewFactory.createView(context, inflater, parent, attachToRoot);
	}

	@Override
	public PurchaseAppUser getActiveUser() {
		return (PurchaseAppUser) activeUser;
	}

	public PurchaseAppUser getAppUser() {
		return getActiveUser();
	}

	public PurchaseAppUser getUser() {
		return getActiveUser();
	}

	public PurchaseAppUser getPurchaseAppUser() {
		return getActiveUser();
	}

	public Locality getLocality() {
		return getConfig();
	}

	public void clearUser() {
		logout();
	}

	/**
	 * The session ends on the phone even when the server's logout fails.
	 */
	public boolean isForcedLogoutEnabled() {
		return true;
	}

	public int getAccentColorResId() {
		return accentColorResId;
	}

	public Intent createMyTicketsIntent(Context context) {
		// A factory returning null falls back to the library's own my-tickets activity.
		Intent intent = viewFactory.createMyTicketsIntent(context);
		if (intent == null) {
			intent = new Intent(context, QuavaniaMyTicketsActivity.class);
		}
		return intent;
	}

	public Intent createTicketsIntent() {
		return viewFactory.createQuickPurchaseIntent(getContext());
	}

	public int getDefaultStyleResId() {
		return defaultStyleResId;
	}

	public int getPartnerId() {
		return partnerId;
	}

	public int getFrontId() {
		return getPartnerId();
	}

	/**
	 * Reads the current locality's slot in ticketCountsByState; setCountForState writes the same
	 * slot.
	 */
	public int getCountForState() {
		return ticketCountsByState[getConfig().ordinal()];
	}

	public int getPrimaryColorResId() {
		return primaryColorResId;
	}

	public ArrayList<TicketPackage> getTicketPackages() {
		// Null when no one is logged in; when logged in, it is whatever setTicketPackages last
		// stored, which is null before the first update.
		if (!isLoggedIn()) {
			return null;
		} else return getActiveUser().getTicketPackages();
	}

	public boolean isTicketPackagesRequested() {
		return ticketPackagesRequested;
	}


	public void updateTicketPackages(ArrayList<TicketPackage> packages) {
		// When nobody is logged in, the packages are dropped and waiting listeners are not called,
		// so they stay registered for a later update.
		if (getInstance().isLoggedIn()) {
			getInstance().getActiveUser().setTicketPackages(packages);
			getInstance().reload();
			// Notifies only after the user holds the new list, so listeners read it back through
			// getTicketPackages.
			notifyTicketPackageListeners();
		}
	}


	public void addEventsListener(EventsListener listener) {
		eventsListeners.add(listener);
		// Only a listener added while no load runs starts a request; later ones wait in the queue
		// and get the same result.
		if (!loadingInProgress) {
			loadingInProgress = true;
			loadPerformances();
		}
	}

	public void addTicketPackageListener(TicketPackagesListener listener) {
		ticketPackageListeners.add(new WeakReference<>(listener));
		ticketPackagesRequested = true;
		// Starts the sync service only when it isn't already syncing, so repeated registrations
		// share one sync.
		if (!SyncMyTicketsService.isSyncing()) {
			SyncMyTicketsService.start(getContext());
		}
	}


	private Event toEvent(Performance performance) {
		Event event = new Event();
		event.setId(performance.getID());
		event.setName(performance.getEventName());
		event.setImageUrl(performance.getImageUrl());
		String dateString = performance.getFormattedDatetimeDescription();
		// When the performance has no description, the begin time is formatted with day and month
		// without leading zeros and a 24-hour clock.
		if (dateString == null || dateString.isEmpty()) {
			dateString = DateFormatUtils.formatDate(DateFormatUtils.toDate(performance.getBegin()), "d.M.yyyy HH:mm");
		}

		String daysLeft = PurchaseUtils.getDaysLeftText(PurchaseLibrary.getInstance().getContext(), performance.getBegin());
		// Appends the days-left text in parentheses, giving "<date> (<days left>)".
		dateString = String.format("%s (%s)", dateString, daysLeft);


		event.setDateFormatted(dateString);
		event.setDate(performance.getBegin());
		event.setPlaceFormatted(performance.getVenue().getName());

		// A non-normal state wins over the web-only flag; only the web-only case sets
		// onlyWebPurchaseAvailable, and a normal performance gets a null status.
		if (performance.getCurrentState() != PerformanceCurrentState.Normal) {
			event.setStatus(performance.getCurrentState().getDescription(getContext()));
		} else if (performance.isWebPurchaseOnly()) {
			event.setStatus(getContext().getString(StringIds.resourceStringO0));
			event.setOnlyWebPurchaseAvailable(true);
		} else {
			event.setStatus(null);
		}

		Venue venue = new Venue();
		venue.setId(performance.getVenue().getID());
		venue.setBuildingId(performance.getVenue().getID_Out());
		venue.setName(performance.getVenue().getName());
		venue.setAddress(performance.getVenue().getAddress());
		venue.setCity(performance.getVenue().getCity().getName());
		venue.setPostalCode(performance.getVenue().getPostalCode());
		venue.setLongitude(performance.getVenue().getLongitude());
		venue.setLatitude(performance.getVenue().getLatitude());
		event.setVenue(venue);
		return event;
	}

	private void notifyTicketPackageListeners() {
		ticketPackagesRequested = false;
		for (Iterator<WeakReference<TicketPackagesListener>> iterator = ticketPackageListeners.iterator(); iterator.hasNext();) {
			TicketPackagesListener listener = iterator.next().get();
			if (listener != null) {
				listener.onTicketPackagesLoaded(getInstance().getTicketPackages());
			}
			// Each entry is removed after its turn, including weak references whose listener was
			// already collected.
			iterator.remove();
		}
	}

	private void loadPerformances() {
		String locality = getInstance().getConfig().getServerParam();
		String url = quickPurchaseUrl.replace("{locality}", locality);
		sendRequest(new Request(url, 10, 1, Performance[].class), new ResponseCallback() {
			@Override
			public void onResponse(Response resp) {
				ArrayList<Event> events = new ArrayList<>();
				// Any code other than 0, or a null result, leaves the list empty, and the queued
				// listeners are still answered with it.
				if (resp.getCode() == 0) {
					Performance[] responses = (Performance[]) resp.getResultObject().getReturnedObject();
					if (responses != null) {
						ArrayList<Performance> performance = new ArrayList<>(Arrays.asList(responses));
						for (Performance p : performance) {
							events.add(toEvent(p));
						}
					}
				}
				// The flag is reset and the queue copied and cleared before calling out, so a
				// listener that registers from onEventsLoaded starts a new load instead of
				// changing the list being walked.
				PurchaseLibrary.this.loadingInProgress = false;
				ArrayList<EventsListener> listeners = new ArrayList<>(eventsListeners);
				eventsListeners.clear();
				for (EventsListener listener : listeners) {
					listener.onEventsLoaded(events);
				}
			}
		});
	}

	public void setPurchaseAppUser(PurchaseAppUser appUser) {
		// Logs the new user to the dev console after login, as logout does after signing out.
		super.login(appUser);
		logDiagnostics();
	}

	public void setAccentColorResId(int accentColorResId) {
		this.accentColorResId = accentColorResId;
	}

	public void setCountForState(int count) {
		ticketCountsByState[getConfig().ordinal()] = count;
	}

	public void addHeaders(HashMap<String, String> headers) {
		initHeaders();
		defaultParams.putAll(headers);
	}

	public void setPrimaryColorResId(int primaryColorResId) {
		this.primaryColorResId = primaryColorResId;
	}

	public boolean isSyncEnabled() {
		return syncEnabled;
	}

	/**
	 * Builds an intent only to test it; a factory returning null means there is no purchase
	 * screen.
	 */
	public boolean hasPurchaseIntent() {
		return viewFactory.createQuickPurchaseIntent(getContext()) != null;
	}

	@Override
	public void logout() {
		super.logout();
		logDiagnostics();
	}


	// Nested classes

	public interface EventsListener {
		void onEventsLoaded(ArrayList<Event> events);
	}


	public interface TicketPackagesListener {
		void onTicketPackagesLoaded(ArrayList<TicketPackage> ticketPackages);
	}


	/**
	 * Supplied by the host app. hasPurchaseIntent reports a null from createQuickPurchaseIntent as
	 * false, and a null from createMyTicketsIntent selects the default activity.
	 */
	public interface PurchaseViewFactory {

		View createView(Context context, LayoutInflater inflater, ViewGroup parent, boolean attachToRoot);

		Intent createQuickPurchaseIntent(Context context);

		Intent createMyTicketsIntent(Context context);
	}


	/**
	 * Custom PurchaseLibrary Builder
	 */
	public static class PurchaseLibraryBuilder {

		private int primaryColorResId;
		private int accentColorResId;
		private Locality libraryConfig;
		private boolean syncEnabled;
		private TypefaceLoader navigator;
		/**
		 * Unless set, the default style comes from DrawableIds.defaultStyle.
		 */
		private int defaultStyleResId = DrawableIds.defaultStyle;

		public int getPrimaryColorResId() {
			return primaryColorResId;
		}

		public TypefaceLoader getNavigator() {
			return navigator;
		}


		public int getAccentColorResId() {
			return accentColorResId;
		}

		public Locality getLibraryConfig() {
			return libraryConfig;
		}

		public int getDefaultStyleResId() {
			return defaultStyleResId;
		}

		public PurchaseLibraryBuilder setPrimaryColorResId(int primaryColorResId) {
			this.primaryColorResId = primaryColorResId;
			return this;
		}

		public PurchaseLibraryBuilder setAccentColorResId(int accentColorResId) {
			this.accentColorResId = accentColorResId;
			return this;
		}

		public PurchaseLibraryBuilder setLibraryConfig(Locality libraryConfig) {
			this.libraryConfig = libraryConfig;
			return this;
		}

		/**
		 * Returns void, unlike the other setters, so it can't be chained.
		 */
		public void setDefaultStyleResId(int defaultStyleResId) {
			this.defaultStyleResId = defaultStyleResId;
		}

		public boolean isSyncEnabled() {
			return syncEnabled;
		}
	}
}
