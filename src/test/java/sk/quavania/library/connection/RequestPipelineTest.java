/*
 * Drives real requests through the connection classes against a JDK HttpServer on a free local
 * port. setUp installs a TestLibrary whose user has a token and creates the RequestService. It
 * also registers the service's binder, so binding reaches this very instance. The server answers
 * by the last path segment: "venue" with a success envelope, "full" with a failed one, and
 * anything else with that number as the HTTP status and no body. send() plays the phone's part in
 * starting the service and waits for the screen's listener. outcome() names the callback
 * EmptyResponseProcessor picks.
 */
package sk.quavania.library.connection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import sk.quavania.android.purchase.entities.simple.Venue;
import sk.quavania.library.ActiveAppUser;
import sk.quavania.library.TestLibrary;

/**
 * Request → RequestQueue → PortalLibrary → RequestService → RequestTask/RequestSender → Parser →
 * the screen's ResponseProcessTask, against a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPipelineTest {
    private HttpServer server;
    private String root;
    private final List<String> hits = new ArrayList<>();
    private String token;
    private RequestService service;
    private Response response;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back when building root.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/api/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Hits pile up over every request of a test, so a test clears them before counting
            // retries.
            hits.add(path);
            // Overwritten by each request, so it holds the header of the latest one, or null if it
            // lacked one.
            token = exchange.getRequestHeaders().getFirst("AuthorizationToken");
            int status = 200;
            String body = "";
            if (path.endsWith("/venue"))
                body = "{\"Succeeded\":true,\"ResultStatus\":\"Ok\",\"ReturnedObject\":{\"id\":7,\"name\":\"Hall\"}}";
            else if (path.endsWith("/full"))
                body = "{\"Succeeded\":false,\"ResultStatus\":\"Seat_Add_NotAll\",\"Message\":\"taken\"}";
            else
                status = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // By the HttpExchange contract, -1 means no body follows; 0 would mean a chunked body.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            // Closing the body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        root = "http://localhost:" + server.getAddress().getPort() + "/api/";

        Application app = RuntimeEnvironment.getApplication();
        TestLibrary.install(app, new ActiveAppUser("eva", "eva@example.com", "tok123"));
        service = Robolectric.buildService(RequestService.class).create().get();
        // Robolectric then hands this binder to any bindService call for the RequestService
        // component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RequestService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // stop(0) does not wait for open exchanges; uninstalling keeps the user out of later
        // tests.
        server.stop(0);
        TestLibrary.uninstall();
    }

    /** Sends the request as a screen does and returns what the screen's listener receives. */
    private Response send(Request request) throws InterruptedException {
        // Cleared so the wait loop below stops on this request's answer, not a previous one.
        response = null;
        RequestQueue queue = new RequestQueue();
        queue.attachListener(new RequestQueue.ResponseListener() {
            public void onResponse(Response r) {
                response = r;
            }

            public void onResponseTransaction(ResponseTransaction t) {
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier intents so the next one read belongs to this request.
        shadowOf(app).clearStartedServices();
        queue.sendRequest(request);
        // The phone starts the service: the first recorded intent is the start, then the bind.
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records startService, so the command is delivered by hand, with flags 0
        // and start id 1.
        service.onStartCommand(started, 0, 1);
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 seconds, so
        // callbacks posted from other threads get run.
        for (int i = 0; i < 1000 && response == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no response reached the screen", response);
        return response;
    }

    /** Records which outcome callback the processing rules chose. */
    private static String outcome(Response r) {
        // Whatever callbacks process() invokes append their names here, so the result shows the
        // route taken.
        final StringBuilder out = new StringBuilder();
        new RequestQueue.EmptyResponseProcessor(r) {
            protected void onSuccess(ResponseObject object) {
                out.append("success:").append(((Venue) object.getReturnedObject()).getName());
            }

            protected void onUnauthorized() {
                out.append("unauthorized");
            }

            protected void onEmpty() {
                out.append("empty");
            }

            protected void onConnectionError() {
                out.append("connection");
            }

            protected void onStatusError(ResultStatus status) {
                out.append("status:").append(status);
            }
        }.process();
        return out.toString();
    }

    @Test
    public void answerIsParsedAndReachesTheScreenWithTheUsersToken() throws Exception {
        Response r = send(new Request(root + "venue", Venue.class));
        // A parsed success reaches the listener with code 0.
        assertEquals(0, r.getCode());
        assertEquals("success:Hall", outcome(r));
        // The server saw the active user's token in the AuthorizationToken header.
        assertEquals("tok123", token);
    }

    @Test
    public void errorStatusesGoToTheirCallbacks() throws Exception {
        assertEquals("unauthorized", outcome(send(new Request(root + "401", Venue.class))));
        // A 503 with no body is reported as empty, while a 401 is reported as unauthorized.
        assertEquals("empty", outcome(send(new Request(root + "503", Venue.class))));
        assertEquals("status:Seat_Add_NotAll", outcome(send(new Request(root + "full", Venue.class))));
        // Only the 500 request's hits are counted from here on.
        hits.clear();
        assertEquals("status:Unknown", outcome(send(new Request(root + "500", Venue.class))));
        // Two hits means the pipeline retried the 500 once before reporting it.
        assertEquals("a 500 is tried twice", 2, hits.size());
        // With the server stopped, the connection itself fails, which takes the connection-error
        // route.
        server.stop(0);
        assertEquals("connection", outcome(send(new Request(root + "venue", Venue.class))));
    }
}
