/*
 * A started service that requests the locality's event categories, wraps them in StaticData and
 * stores it in the App, which notifies its listeners. A static loading flag keeps a single request
 * running across starts. The requested locality is remembered, so a reply for a locality that was
 * switched away from during the request is dropped and the current locality is requested instead.
 * The service stops itself after each reply that does not start a new request.
 */
package sk.quavania.android.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;

import sk.quavania.android.entities.StaticData;
import sk.quavania.android.purchase.entities.Event.EventCategory;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestTask;
import sk.quavania.library.connection.Response;
import sk.quavania.library.utils.AppConfig;

/**
 * Loads the locality's event categories into the App's StaticData, whose listeners then hear of
 * it.
 */
public class SyncStaticDataService extends Service implements RequestTask.ResponseCallback {

	private final static String staticDataUrl = AppConfig.baseUrl + "sync/categories?locality={locality}";

	/**
	 * Static, so the flag outlives each service instance; isLoading lets callers skip starting
	 * another sync.
	 */
	private static boolean loading;

	private static String loadingLocality;

	public static void start(Context context) {
		context.startService(new Intent(context, SyncStaticDataService.class));
	}

	public static boolean isLoading() {
		return loading;
	}

	private App getApp() {
		return (App) getApplicationContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// While a request runs, or when no locality is set, no new request is made.
		if (!loading && getApp().hasLocality()) {
			loading = true;
			loadingLocality = getApp().getLocality().getServerParam();
			// The {locality} placeholder is replaced with the locality's server parameter.
			String url = staticDataUrl.replace("{locality}", loadingLocality);
			new RequestTask(new Request(url, EventCategory[].class)).executeWith(this);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * A failed load leaves the App without static data.
	 */
	@Override
	public void onResponse(Response response) {
		// Cleared before the locality check so that the new request below can start.
		loading = false;
		if (getApp().hasLocality() && !getApp().getLocality().getServerParam().equals(loadingLocality)) {
			// the locality changed while loading, so load the current one instead
			onStartCommand(null, 0, 0);
			return;
		}
		if (response.getResultObject() != null && response.getResultObject().getReturnedObject() != null) {
			// The array is copied into an ArrayList, and init runs before setStaticData, so the
			// listeners get initialized data.
			StaticData staticData = new StaticData(new ArrayList<>(Arrays.asList((EventCategory[]) response.getResultObject().getReturnedObject())));
			staticData.init();
			getApp().setStaticData(staticData);
		}
		// Runs on success and on failure alike.
		stopSelf();
	}
}
