/*
 * Android Service that runs each Request it is started with and hands the Responses to one
 * registered listener, or keeps them until a listener is set. PortalLibrary binds to it through
 * LocalBinder and becomes that listener.
 */
package sk.quavania.library.connection;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RequestService extends Service implements RequestTask.ResponseCallback {
    private HashMap<Request, Response> pendingResponses = new HashMap<>();
    private RequestService.ResponseListener listener;
    IBinder binder = new RequestService.LocalBinder();

    public RequestService() {
    }

    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public void onCreate() {
        super.onCreate();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint({"NewApi"})
    public int onStartCommand(Intent intent, int flags, int startId) {
        Request request = (Request) intent.getParcelableExtra("request");
        // Null marks the request as in flight until its response arrives.
        this.pendingResponses.put(request, null);
        (new RequestTask(request)).executeWith(this);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to rerun this request.
        return Service.START_NOT_STICKY;
    }

    public void onResponse(Response response) {
        if (this.listener != null) {
            this.listener.onResponse(response);
        } else {
            this.pendingResponses.put(response.getRequest(), response);
        }
    }

    /**
     * Responses are collected first and delivered after the loop, so listener code never runs
     * while the map is being iterated; in-flight null entries stay.
     */
    public void setListener(RequestService.ResponseListener listener) {
        this.listener = listener;
        if (listener != null) {
            ArrayList<Response> stored = new ArrayList<>();
            Iterator<Response> it = this.pendingResponses.values().iterator();
            while (it.hasNext()) {
                Response response = it.next();
                if (response != null) {
                    stored.add(response);
                    it.remove();
                }
            }
            for (Response response : stored) {
                listener.onResponse(response);
            }
        }
    }

    public interface ResponseListener {
        void onResponse(Response response);
    }

    /**
     * Returns the service object itself, which works only for a client in the same process.
     */
    public class LocalBinder extends Binder {
        public RequestService getService() {
            return RequestService.this;
        }
    }
}
