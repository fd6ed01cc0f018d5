/*
 * Sends Requests to RequestService through startService and binds to that service to receive each
 * Response. It routes each Response to the request's own callback, or into a ResponseTransaction
 * whose callback fires once every request has answered, or into a holding map until a callback is
 * attached. All routing state lives in the HashMaps keyed by Request and RequestTransaction, where
 * a null callback value means results are kept rather than delivered. The class also tracks the
 * logged-in user and notifies UserListeners on login and logout.
 */
package sk.quavania.library;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.preferences.PreferenceStore;

import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestIntent;
import sk.quavania.library.connection.RequestService;
import sk.quavania.library.connection.RequestTransaction;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseTransaction;
import sk.quavania.library.font.RobotoTypefaceLoader;
import sk.quavania.library.font.TypefaceLoader;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.utils.AppConfig;

public class PortalLibrary implements ServiceConnection, RequestService.ResponseListener {
    protected static PortalLibrary instance = null;
    protected ActiveAppUser activeUser;
    private RequestService.LocalBinder binder;
    TypefaceLoader storage;
    private Context context;
    Locality config;
    /**
     * Merged into every Request whose URL contains AppConfig.BASE_URL, by sendRequest and
     * sendTransaction, so changes here affect only requests sent afterwards.
     */
    protected HashMap<String, String> defaultParams = new HashMap<>();

    private ArrayList<UserListener> userListeners = new ArrayList();
    /**
     * Requests sent and not yet handed to a callback. A null value means the request is still in
     * flight; a non-null value is a Response that arrived with no callback and waits for
     * attachResponseCallback.
     */
    private HashMap<Request, Response> responses = new HashMap<>();
    private ImageLoader imageLoader;
    /**
     * A key with a null value marks a request whose response must be held or routed to its
     * transaction rather than delivered.
     */
    private HashMap<Request, ResponseCallback> responseCallbacks = new HashMap<>();
    /**
     * Maps each request of a transaction back to that transaction, so onResponse can find which
     * transaction a response belongs to.
     */
    private HashMap<Request, RequestTransaction> requestTransactions = new HashMap<>();
    private HashMap<RequestTransaction, PortalLibrary.TransactionCallback> transactionCallbacks = new HashMap<>();
    private HashMap<RequestTransaction, ResponseTransaction> responseTransactions = new HashMap<>();
    private RequestService service;

    protected PortalLibrary(Context context, Locality config) {
        this.context = context;
        this.config = config;
        this.imageLoader = ImageLoader.getInstance(context);
        init();
    }

    /**
     * Keeps the transaction known but with no callback, so onResponse collects its responses
     * without delivering them.
     */
    private void ignoreTransaction(RequestTransaction transaction) {
        transactionCallbacks.put(transaction, null);
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; once the binding is made, onServiceConnected
     * registers this object as the service's listener.
     */
    private void bindRequestService() {
        Intent intent = new Intent(this.context, RequestService.class);
        this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public static PortalLibrary getInstance() {
        if (instance == null)
            throw new LibraryException(LibraryException.ErrorType.LibraryNotCreated);

        return instance;
    }

    /**
     * If responses for this transaction were already collected, the callback gets that
     * ResponseTransaction at once and the request mappings are dropped; otherwise the callback and
     * mappings are stored for onResponse to use.
     */
    private void registerTransaction(RequestTransaction transaction, PortalLibrary.TransactionCallback callback) {
        ArrayList<Request> requests = transaction.getRequests();
        ResponseTransaction responseTransaction = responseTransactions.get(transaction);

        if (responseTransaction != null) {
            callback.onTransactionComplete(responseTransaction);
            for (Request request : requests)
                requestTransactions.remove(request);

            transactionCallbacks.remove(transaction);
        } else {
            transactionCallbacks.put(transaction, callback);
            for (Request request : requests)
                requestTransactions.put(request, transaction);
        }
    }

    public void ignoreRequests(List<Request> requestList) {
        requestList = Arrays.asList(requestList.toArray(new Request[0]));
        for (Request request : requestList)
            ignoreRequest(request);
    }

    /**
     * Storing null keeps the key but removes the callback, so a later response lands in the
     * responses map, where attachResponseCallback can pick it up.
     */
    public void ignoreRequest(Request request) {
        responseCallbacks.put(request, null);
    }

    public void ignoreTransactions(List<RequestTransaction> transactions) {
        for (RequestTransaction t : Arrays.asList(transactions.toArray(new RequestTransaction[0])))
            ignoreTransaction(t);
    }

    /**
     * RequestService calls this on its registered listener. It looks up the request's callback
     * first; only when there is none does it check for a transaction, and only when there is no
     * transaction is the response parked.
     */
    public void onResponse(Response response) {
        ResponseCallback responseCallback = responseCallbacks.get(response.getRequest());

        if (responseCallback != null) {
            responseCallback.onResponse(response);
            responses.remove(response.getRequest());
            responseCallbacks.remove(response.getRequest());
        } else {
            Request request = response.getRequest();
            RequestTransaction requestTransaction = requestTransactions.get(request);

            if (requestTransaction != null) {
                ResponseTransaction responseTransaction = responseTransactions.get(requestTransaction);

                // The first response of a transaction creates its ResponseTransaction; later
                // responses are appended to it.
                if (responseTransaction == null) {
                    responseTransaction = new ResponseTransaction(requestTransaction);

                    responseTransactions.put(requestTransaction, responseTransaction);
                }

                responseTransaction.addResponse(response);
                // Completion is a count check: a transaction of 3 requests fires on the third
                // response, whatever order the responses come in.
                if (requestTransaction.getRequests().size() == responseTransaction.getResponses().size()) {
                    TransactionCallback transactionCallback = transactionCallbacks.get(requestTransaction);

                    // An ignored transaction has a null callback, so its collected responses stay
                    // in responseTransactions for registerTransaction to hand over.
                    if (transactionCallback != null) {
                        transactionCallback.onTransactionComplete(responseTransaction);
                        transactionCallbacks.remove(requestTransaction);
                    }

                }
            } else {
                responses.put(response.getRequest(), response);
            }
        }
    }

    protected void init() {
    }

    protected PreferenceStore getPreferences() {
        return PreferenceStore.open(getContext(), "appPreferences_v3.4", Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    public TypefaceLoader getStorage() {
        if (storage == null) {
            storage = new RobotoTypefaceLoader();
        }
        return storage;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public Locality getConfig() {
        return config;
    }

    public HashMap<String, String> getDefaultParams() {
        return defaultParams;
    }

    public ActiveAppUser getActiveUser() {
        return null;
    }

    public boolean isLoggedIn() {
        return this.activeUser != null;
    }

    public void loadImage(String url, ImageView view) {
        if (url != null)
            this.imageLoader.display(url, view, new ImageLoader.DisplayOptions());
        else
            view.setImageDrawable(null);
    }

    /**
     * Skips reloading only when the URL is unchanged and the view already shows a drawable; for
     * example, oldUrl equal to url with an empty image still loads. A null oldUrl always loads.
     */
    public void loadImageIfChanged(String url, ImageView image, String oldUrl) {
        if (!(oldUrl != null && oldUrl.equals(url) && image.getDrawable() != null))
            loadImage(url, image);
    }

    /**
     * The request is registered before the service is started, so a response that arrives early
     * already finds its entries.
     */
    public void sendRequest(Request request, ResponseCallback callback) {
        if (request.getUrl().contains(AppConfig.BASE_URL))
            request.addParams(this.defaultParams);
        // Null marks the request as in flight, which lets attachResponseCallback accept a callback
        // for it before the response exists.
        this.responses.put(request, null);
        this.responseCallbacks.put(request, callback);

        this.context.startService(new RequestIntent(context, request));
        this.bindRequestService();
    }

    /**
     * Each request is mapped to the transaction before it is sent with a null callback, and that
     * null callback is what steers its response into the transaction path of onResponse.
     */
    public void sendTransaction(RequestTransaction transaction, TransactionCallback callback) {
        ArrayList<Request> requests = transaction.getRequests();

        for (Request request : requests) {
            if (request.getUrl().contains(AppConfig.BASE_URL))
                request.addParams(defaultParams);
            requestTransactions.put(request, transaction);
        }
        transactionCallbacks.put(transaction, callback);
        for (Request request : requests)
            this.sendRequest(request, null);
    }

    /**
     * Accepts only the in-process LocalBinder; setListener then flushes any responses the service
     * stored while no listener was set.
     */
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof RequestService.LocalBinder) {
            binder = (RequestService.LocalBinder) service;
            this.service = binder.getService();
            this.service.setListener(this);
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        this.service = null;
    }

    public void reload() {
        this.notifyUserChanged();
    }

    protected void notifyUserChanged() {
    }

    /**
     * Attaches one callback to each request in a snapshot of the list; it starts no request.
     */
    public void sendRequests(List<Request> requests, ResponseCallback callback) {
        List<Request> _final = Arrays.asList(requests.toArray(new Request[0]));
        for (Request request : _final)
            this.attachResponseCallback(request, callback);
    }

    /**
     * Does nothing for a request this object is not tracking. If the response already arrived, the
     * callback runs now and both entries are removed; otherwise the callback waits for onResponse.
     */
    public void attachResponseCallback(Request request, ResponseCallback responseCallback) {
        if (!this.responses.containsKey(request))
            return;
        this.responseCallbacks.put(request, responseCallback);
        Response response = this.responses.get(request);
        if (response != null) {
            responseCallback.onResponse(response);
            this.responses.remove(request);
            this.responseCallbacks.remove(request);
        }
    }

    public void attachTransactionCallbacks(List<RequestTransaction> transactions, final TransactionCallback callback) {
        for (RequestTransaction transaction : Arrays.asList(transactions.toArray(new RequestTransaction[0])))
            registerTransaction(transaction, callback);
    }

    /**
     * Listeners hear onLogout only if someone was logged in; notifyUserChanged runs either way.
     */
    public void logout() {
        if (this.activeUser != null) {
            for (UserListener listener : userListeners)
                if (listener != null)
                    listener.onLogout(this.activeUser);
        }
        this.activeUser = null;
        notifyUserChanged();
    }

    /**
     * Logging out first means listeners see onLogout for the previous user, then onLogin for the
     * new one, with notifyUserChanged called after each change.
     */
    public void login(ActiveAppUser user) {
        this.logout();
        this.activeUser = user;
        this.notifyUserChanged();
        for (UserListener listener : this.userListeners)
            listener.onLogin(this.activeUser);
    }

    public void setStorage(TypefaceLoader storage) {
        this.storage = storage;
    }

    public void setConfig(Locality config) {
        this.config = config;
    }

    public interface TransactionCallback {
        void onTransactionComplete(ResponseTransaction responseTransaction);
    }

    public interface UserListener {
        void onLogin(ActiveAppUser currentUser);

        void onLogout(ActiveAppUser lastUser);
    }

    public interface ResponseCallback {
        void onResponse(Response response);
    }
}
