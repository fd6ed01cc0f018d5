/*
 * Runs one Request on an AsyncTask and fills in a Response. API URLs first get default params and,
 * when someone is logged in, the user's token. The request then runs through RequestSender, and a
 * 500 gets one retry. The HTTP status becomes an internal code: 0 success, -1 no response, -2
 * unauthorized, -3 unparseable, -4 unavailable, and any other status is passed through as the
 * code. On 200 the body may be parsed into the request's response class and run through the
 * request's own parser. The result reaches the callback given to executeWith on the main thread.
 */
package sk.quavania.library.connection;

import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;

import sk.quavania.library.PortalLibrary;
import sk.quavania.library.dev.DevConsole;
import sk.quavania.library.utils.AppConfig;

public class RequestTask extends AsyncTask<Request, Void, Response> {
    private Request request;
    private ResponseCallback listener;

    public RequestTask(Request request) {
        this.request = request;
    }

    private void performRequest(Request request, Response response) {

        // Start time for the duration shown in the developer console log line.
        long time = System.currentTimeMillis();

        StringBuilder requestInfo = new StringBuilder();
        requestInfo.append("Request:\n").append(request.getUrl());

        RequestSender sender = new RequestSender(request);

        // Only URLs containing the API path get Accept-Charset, the library's default params and
        // the access token. The log records the anonymized token instead of the real one.
        if (request.getUrl().contains(AppConfig.API_PATH)) {
            request.addParam("Accept-Charset", "UTF-8");
            requestInfo.append("\n\nheaders:");
            for (String param : PortalLibrary.getInstance().getDefaultParams().keySet()) {
                String value = PortalLibrary.getInstance().getDefaultParams().get(param);
                request.addParam(param, value);
                requestInfo.append("\n" + param + " : " + value);
            }

            if (PortalLibrary.getInstance().isLoggedIn()) {
                request.addParam("AuthorizationToken", PortalLibrary.getInstance().getActiveUser().getAccessToken());
                requestInfo.append("\n" + "token" + " : " + PortalLibrary.getInstance().getActiveUser().getAnonymizedToken());
            }
        }

        // Every header is also copied into the params.
        for (String header : request.getHeaders().keySet()) {
            request.addParam(header, request.getHeaders().get(header));
        }

        // Allows at most two attempts. A first 500 drops retry to 1, a second to 0, and the loop
        // then exits with status 500, which the default case below passes through as code 500. Any
        // other status ends the loop after one attempt.
        int retry = 2;
        while (retry > 0) {
            sender.execute();

            response.status = sender.getResponseCode();
            response.body = sender.getResponseBody();

            // Only server errors could be retried.
            if (response.status == 500) {
                --retry;
            }
            else {
                break;
            }
        }

        requestInfo.append("\n\n").append("Response:\n").append(response.getBody());

        switch (response.getStatus()) {
            case 200:
                // When the request has a tag, its value replaces the received body, so parsing and
                // the parser see the tag content.
                if (response.getRequest().getTag() != null) {
                    response.body = response.getRequest().getTag();
                }
                // Parsing is skipped when the request is noRetry, has no response class, or the
                // body is empty. These cases still end with code 0.
                if (!response.getRequest().isNoRetry() && response.getRequest().getResponseClass() != null &&
                        response.getBody() != null && !response.getBody().isEmpty()) {
                    String responseJSON;
                    if (response.getRequest().isCached()) {
                        // Cached bodies are wrapped as {"ReturnedObject" : body} so they parse
                        // into the same envelope shape.
                        responseJSON = "{\"ReturnedObject\" : " + response.getBody() + "}";
                    }
                    else {
                        responseJSON = response.getBody();
                    }
                    try {
                        response.resultObject = Parser.parseResponseObject(responseJSON, response.getRequest().getResponseClass());
                    } catch (IOException e) {
                        // A parse exception or a null result sets -3. The break skips the request
                        // parser and the success code.
                        response.code = -3;
                        e.printStackTrace();
                        break;
                    }
                    if (response.resultObject == null) {
                        response.code = -3;
                        break;
                    }
                }

                if (request.hasParser()) {
                    response.setExtras(request.parse(response));
                }

                // Set last, so only a 200 that got past the parsing checks gets code 0.
                response.code = 0;
                break;
            case 401://unauthorized
                response.code = -2;
                break;
            case 503://unavailable
                response.code = -4;
                break;
            case 0://no response
                response.code = -1;
                break;
            default://error
                response.code = response.getStatus();
                break;
        }

        DevConsole.logInfoDetail("Connection", request.getUrl()+"\n("+(System.currentTimeMillis() - time)+" ms)", requestInfo.toString());
    }

    @Override
    protected Response doInBackground(Request... requests)  {
        // The executed argument replaces the request given to the constructor. Any
        // RuntimeException during the request becomes code -1, the same as no response.
        this.request = requests[0];
        final Response r = new Response();

        r.request = request;
        long t = System.currentTimeMillis();
        try {
            performRequest(request, r);
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            r.code = -1;
        }

        return r;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // The listener is set by executeWith, so the task is meant to be started through that
        // method.
        listener.onResponse(response);
    }

    public void executeWith(ResponseCallback callback) {
        this.listener = callback;

        // From Honeycomb on, the thread-pool executor lets several requests run in parallel
        // instead of on the serial default executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
        else {
            execute(request);
        }
    }

    public interface ResponseCallback {
        void onResponse(Response response);
    }
}
