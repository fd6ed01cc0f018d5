/*
 * Tracks the requests and transactions a screen has in flight and sends them through the
 * PortalLibrary singleton, with itself as the callback. Each completed response is passed to an
 * optional ResponseListener and then dropped from the pending lists. saveState and
 * restoreState/restoreStateFromActivity carry both lists through a Bundle, and an activity's
 * intent may add a "request" extra. attachListener hands the pending items back to the library,
 * while detach asks the library to ignore them and clears the listener, so callers pair the two
 * with their lifecycle.
 */
package sk.quavania.library.connection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sk.quavania.library.PortalLibrary;

public class RequestQueue implements PortalLibrary.ResponseCallback, PortalLibrary.TransactionCallback {
    /**
     * Wrapped with Collections.synchronizedList, so each single add or remove call is serialized.
     */
    private List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private List<RequestTransaction> transactions = Collections.synchronizedList(new ArrayList<RequestTransaction>());

    ResponseListener listener;

    /**
     * The intent's "request" extra is added first. If a saved Bundle exists, both lists are then
     * replaced wholesale by its contents, so that intent request is kept only when there is no
     * saved state.
     */
    private void restoreRequests(Bundle savedInstanceState, Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("request")) {
            Request r = intent.getExtras().getParcelable("request");
            requests.add(r);
        }
        if (savedInstanceState != null) {
            requests = savedInstanceState.getParcelableArrayList("requests");
            transactions = savedInstanceState.getParcelableArrayList("request_transactions");
        }
    }

    @Override
    public void onResponse(Response r) {
        // The listener is notified before removal, so the request is still in the pending list
        // while the listener runs.
        notifyResponse(r);

        // Removal finds the entry through Request equality with the stored instance.
        requests.remove(r.getRequest());
    }

    @Override
    public void onTransactionComplete(ResponseTransaction r) {
        notifyTransactionResponse(r);

        transactions.remove(r.getRequestTransaction());
    }

    public void sendRequest(Request r) {
        // Added before sending, so the request is already pending if the response comes back at
        // once.
        requests.add(r);
        PortalLibrary.getInstance().sendRequest(r, this);
    }

    /**
     * The varargs parameter shadows the requests field. Those requests go into one transaction
     * with the caller's id, not into the pending request list.
     */
    public void sendRequests(int idTransaction, Request... requests) {
        RequestTransaction transaction = new RequestTransaction(requests);
        transaction.setId(idTransaction);
        transactions.add(transaction);

        PortalLibrary.getInstance().sendTransaction(transaction, this);
    }

    public void sendTransaction(RequestTransaction transaction) {
        transactions.add(transaction);
        PortalLibrary.getInstance().sendTransaction(transaction, this);
    }

    public void restoreState(Bundle savedInstanceState) {
        restoreRequests(savedInstanceState, null);
    }

    public void restoreStateFromActivity(Bundle savedInstanceState, Activity activity) {
        restoreRequests(savedInstanceState, activity.getIntent());
    }

    public void detach() {
        // Both lists are handed to the library to be ignored, so responses still on the way are
        // not delivered to this queue.
        PortalLibrary.getInstance().ignoreRequests(requests);
        PortalLibrary.getInstance().ignoreTransactions(transactions);
        this.listener = null;
    }

    protected void notifyResponse(Response r) {
        // Read into a local first, so a detach that nulls the field between the check and the call
        // cannot cause a NullPointerException.
        ResponseListener listener = this.listener;
        if (listener != null) {
            listener.onResponse(r);
        }
    }

    protected void notifyTransactionResponse(ResponseTransaction t) {
        ResponseListener listener = this.listener;
        if (listener != null) {
            listener.onResponseTransaction(t);
        }
    }

    public void attachListener(ResponseListener listener) {
        this.listener = listener;
        // Re-registers every pending request and transaction with this queue as callback, so later
        // results reach the newly attached listener.
        PortalLibrary.getInstance().sendRequests(requests, this);
        PortalLibrary.getInstance().attachTransactionCallbacks(transactions, this);
    }

    public void saveState(Bundle out) {
        // Only requests, not transactions, are marked as ignored here. Both lists are copied into
        // ArrayLists because putParcelableArrayList requires that type.
        PortalLibrary.getInstance().ignoreRequests(requests);
        out.putParcelableArrayList("requests", new ArrayList<Request>(requests));
        out.putParcelableArrayList("request_transactions", new ArrayList<RequestTransaction>(transactions));
    }

    /**
     * Does nothing on success. Every other hook keeps the empty default from ResponseProcessTask,
     * so responses are consumed without any effect.
     */
    public static class EmptyResponseProcessor extends ResponseProcessTask {

        public EmptyResponseProcessor(Response response) {
            super(response);
        }

        @Override
        protected void onSuccess(ResponseObject object) {

        }
    }

    public interface ResponseListener {
        void onResponse(Response response);

        void onResponseTransaction(ResponseTransaction responseTransaction);
    }
}
