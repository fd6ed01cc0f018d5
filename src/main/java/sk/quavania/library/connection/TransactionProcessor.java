/*
 * Runs every Response of a ResponseTransaction through an inner ResponseProcessTask, which sorts
 * failures into one list per kind and counts finished responses. When the count reaches the number
 * of responses, one outcome is reported: connection errors come first, any other failure gives
 * onPartialFailure, and otherwise onSuccess. start processes all responses synchronously on the
 * caller's thread.
 */
package sk.quavania.library.connection;

import java.util.ArrayList;

public abstract class TransactionProcessor {
    protected ResponseTransaction transaction;

    private ArrayList<Response> connectionErrors = new ArrayList<>();
    private ArrayList<Response> unauthorizedResponses  = new ArrayList<>();
    private ArrayList<Response> emptyResponses  = new ArrayList<>();
    private ArrayList<Response> statusErrors  = new ArrayList<>();
    private ArrayList<Response> invalidResponses  = new ArrayList<>();
    private int completedCount;


    public TransactionProcessor(ResponseTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Called after each response finishes. For example, with three responses where one is a 401,
     * onPartialFailure fires after the third. For an empty transaction, this check is never
     * reached, so no outcome hook fires.
     */
    private void checkCompletion() {
        if (completedCount == transaction.getResponses().size()) {
            boolean connectionErrs = !connectionErrors.isEmpty();
            boolean unauthorizedErrs = !unauthorizedResponses.isEmpty();
            boolean emptyErrs = !emptyResponses.isEmpty();
            boolean sErrs = !statusErrors.isEmpty();
            boolean invalidResponseErrs = !invalidResponses.isEmpty();

            if (connectionErrs) {
                onConnectionErrors();
            }
            else if (unauthorizedErrs || emptyErrs || sErrs || invalidResponseErrs) {
                onPartialFailure();
            }
            else {
                onSuccess();
            }
        }
    }

    public void start() {
        // Only the counter is reset; the failure lists are not cleared here.
        completedCount = 0;

        for (Response r : transaction.getResponses()) {
            ResponseProcessor p = new ResponseProcessor(r);
            p.process();
        }
    }

    public abstract void onSuccess();

    public void onPartialFailure() {

    }

    public void onConnectionErrors() {

    }

    /**
     * Writes into the outer class's lists. Success needs no record, because it is inferred from
     * all lists being empty.
     */
    private class ResponseProcessor extends ResponseProcessTask {
        public ResponseProcessor(Response response) {
            super(response);
        }

        @Override
        protected void onSuccess(ResponseObject object) {
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();

            connectionErrors.add(response);
        }

        @Override
        protected void onFinished() {
            super.onFinished();

            // onFinished is the last hook process calls for each response, so that response's
            // failure is already recorded when the count is checked.
            completedCount++;
            checkCompletion();
        }

        @Override
        protected void onUnauthorized() {
            super.onUnauthorized();

            unauthorizedResponses.add(response);
        }

        @Override
        protected void onInvalidResponse() {
            super.onInvalidResponse();

            invalidResponses.add(response);
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            super.onStatusError(resultStatus);

            statusErrors.add(response);
        }

        @Override
        protected void onEmpty() {
            super.onEmpty();

            emptyResponses.add(response);
        }
    }
}
