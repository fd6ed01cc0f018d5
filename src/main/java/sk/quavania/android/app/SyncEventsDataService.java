package sk.quavania.android.app;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import sk.quavania.android.entities.DXGrid.DXGridData;
import sk.quavania.android.entities.EventsData;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestTask;
import sk.quavania.library.connection.Response;
import sk.quavania.library.utils.AppConfig;

/**
 * Loads the events, performances, venues and the rest of the locality's grid data into the App's
 * EventsData. Started by the splash, bound by the timeline, which then hears when it is done.
 */
public class SyncEventsDataService extends Service implements RequestTask.ResponseCallback {

	private final static String eventsDataUrl = AppConfig.baseUrl + "sync/events?locality={locality}";

	private static boolean loading;

	private final IBinder binder = new LocalBinder();
	private String syncedLocality;
	private SyncListener listener;

	public static void start(Context context) {
		context.startService(new Intent(context, SyncEventsDataService.class));
	}

	/**
	 * Binding starts the sync too when none runs.
	 */
	public static void bind(Activity activity, ServiceConnection connection) {
		activity.bindService(new Intent(activity, SyncEventsDataService.class), connection, Context.BIND_AUTO_CREATE);
	}

	public static boolean isLoading() {
		return loading;
	}

	private App getApp() {
		return (App) getApplicationContext();
	}

	private void sync() {
		if (loading || !getApp().hasLocality()) {
			return;
		}
		loading = true;
		syncedLocality = getApp().getLocality().getServerParam();
		String url = eventsDataUrl.replace("{locality}", syncedLocality);
		new RequestTask(new Request(url, DXGridData.class)).executeWith(this);
	}

	public void setListener(SyncListener listener) {
		this.listener = listener;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sync();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		sync();
		return binder;
	}

	/**
	 * A failed load leaves the App without events data; the listener hears of the end either way.
	 */
	@Override
	public void onResponse(Response response) {
		loading = false;
		if (getApp().hasLocality() && !getApp().getLocality().getServerParam().equals(syncedLocality)) {
			sync();
			return;
		}
		if (response.getResultObject() != null && response.getResultObject().getReturnedObject() != null) {
			EventsData eventsData = new EventsData((DXGridData) response.getResultObject().getReturnedObject());
			eventsData.init();
			getApp().setEventsData(eventsData);
		}
		if (listener != null) {
			listener.onSyncFinished();
		}
		stopSelf();
	}

	public class LocalBinder extends Binder {
		public SyncEventsDataService getService() {
			return SyncEventsDataService.this;
		}
	}

	public interface SyncListener {
		void onSyncFinished();
	}
}
