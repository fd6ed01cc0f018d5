/*
 * Dispatches a finished Response to overridable hooks according to the internal code RequestTask
 * set. With code 0, the response goes to onSuccess, or to onStatusError when the parsed object
 * reports failure. Negative codes go to the connection, unauthorized, invalid-response and empty
 * hooks, and any other code is treated as an HTTP error. Every case of process ends with one
 * onFinished call. Subclasses override only the hooks they need, and isHandled can suppress some
 * error hooks.
 */
package sk.quavania.library.connection;

import android.util.Log;

public abstract class ResponseProcessTask {
    protected Response response;

    public ResponseProcessTask(Response response) {
        this.response = response;
    }

    public ResponseObject getResponseObject() {
        return response.getResultObject();
    }

    public ResultStatus getResultStatus() {
        // Falls back to Unknown when nothing was parsed or the parsed object has no status.
        if (response.getResultObject() == null || response.getResultObject().getResultStatus() == null) {
            return ResultStatus.Unknown;
        }
        else {
            return response.getResultObject().getResultStatus();
        }
    }

    public void process() {
        switch (response.getCode()) {
            case 0:
                // Nothing was parsed for noRetry requests or requests without a response class, so
                // success is reported with a null object.
                if (response.getRequest().isNoRetry() ||
                        (response.getRequest().getResponseClass() == null)) {
                    onSuccess(null);
                }
                else if (response.getRequest().isCached() && response.getResultObject() != null) {
                    onSuccess(response.getResultObject());
                }
                else {
                    // Otherwise the parsed object's own success flag decides. A missing object
                    // also counts as failure and is reported as Unknown.
                    if (response.getResultObject() == null || !response.getResultObject().getSuccedded()) {
                        Log.e("ResponseProcessTask", "url: " + response.getRequest().getUrl());
                        Log.e("ResponseProcessTask", "code: " + response.getStatus());
                        Log.e("ResponseProcessTask", "response: " + response.getBody());

                        if (response.getResultObject() != null && response.getResultObject().getResultStatus() != null) {
                            // isHandled receives code 0 here, which is the same value for every
                            // failed code-0 response.
                            if (!isHandled(response.getCode())) {
                                onStatusError(response.getResultObject().getResultStatus());
                            }
                        }
                        else {
                            if (!isHandled(response.getCode())) {
                                onStatusError(ResultStatus.Unknown);
                            }
                        }
                    }
                    else {
                        onSuccess(response.getResultObject());
                    }
                }

                onFinished();
                break;
            // Connection errors and 401s call their hooks directly; isHandled is not consulted for
            // them.
            case -1://no response
                onConnectionError();

                onFinished();
                break;
            case -2://401
                onUnauthorized();

                onFinished();
                break;
            case -3://cannot parse response
                if (!isHandled(response.getCode())) {
                    onInvalidResponse();
                }
                onFinished();
                break;
            case -4://503 - service unavailable
                if (!isHandled(response.getCode())) {
                    onEmpty();
                }

                onFinished();
                break;
            // Reached by passed-through HTTP statuses, for example 404, or 500 after both attempts
            // failed.
            default:
                //other HTTP status
                Log.e("ResponseProcessTask", "url: " + response.getRequest().getUrl());
                Log.e("ResponseProcessTask", "code: " + response.getStatus());
                Log.e("ResponseProcessTask", "response: " + response.getBody());

                if (response.getResultObject() != null && response.getResultObject().getResultStatus() != null) {
                    if (!isHandled(response.getCode())) {
                        onStatusError(response.getResultObject().getResultStatus());
                    }
                }
                else {
                    if (!isHandled(response.getCode())) {
                        onStatusError(ResultStatus.Unknown);
                    }
                }
                onFinished();
                break;
        }
    }

    protected abstract void onSuccess(ResponseObject object);

    /**
     * Returning true for a code suppresses the invalid-response, empty or status-error hook for
     * it. onFinished still runs.
     */
    protected boolean isHandled(int responseType) {
        return false;
    }

    protected void onUnauthorized() {

    }

    protected void onInvalidResponse() {

    }

    protected void onConnectionError() {

    }

    protected void onStatusError(ResultStatus resultStatus) {

    }

    protected void onEmpty() {

    }

    protected void onFinished() {

    }
}
