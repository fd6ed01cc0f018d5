/*
 * Stand-in for the app's API server, which can't be had here. A small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's requests under /api/ in the app's envelope, from the
 * catalogue in stubs/server/data and from state kept in memory (users, baskets, purchases, tickets,
 * resales, queue places, push devices). Tests start it in-process with ApiStub.start(); the README
 * ("API stand-in") tells how to run it alone.
 */
package apistub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

public final class ApiStub {
    static final ObjectMapper JSON = new ObjectMapper();
    /** Start of this JVM's stand-in; sale starts in the catalogue count from it. */
    static final long STARTED = System.currentTimeMillis();
    static Catalogue data;
    private static final String PAY = "apistub.pay";
    private static HttpServer server;
    private static int nextId = 700000;

    private ApiStub() {
    }

    /**
     * Starts the stand-in once per JVM on the port of the system property quavania.api and returns that
     * root. The mark lies in the system properties, which every class loader (Robolectric's too) shares.
     */
    public static synchronized String start() {
        String root = System.getProperty("quavania.api", "http://localhost:8089/api/");
        if (server == null && !System.getProperties().containsKey(PAY)) {
            try {
                data = new Catalogue(Paths.get(System.getProperty("apistub.data", "stubs/server/data")));
                TicketingHandler.seed(data.users.get("Users"));
                server = HttpServer.create(new InetSocketAddress(URI.create(root).getPort()), 0);
                server.createContext("/api/", ApiStub::handle);
                server.start();
                System.getProperties().put(PAY, (IntPredicate) id -> {
                    synchronized (ApiStub.class) {
                        return TicketingHandler.pay(id);
                    }
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return root;
    }

    public static void main(String[] args) {
        System.out.println("API stand-in listening at " + start() + " (Ctrl+C stops it)");
    }

    /** The card payment gateway's part, for tests only: pays a reservation, whose places become tickets. */
    public static boolean pay(int reservationId) {
        start();
        return ((IntPredicate) System.getProperties().get(PAY)).test(reservationId);
    }

    /** A new id for places, reservations, resales and queue tickets. */
    static int newId() {
        return ++nextId;
    }

    private static void handle(HttpExchange ex) {
        try {
            Call c = new Call(ex);
            // One lock: every answer is computed from a consistent state.
            synchronized (ApiStub.class) {
                switch (c.seg(0)) {
                    case "basket": BasketHandler.handle(c); break;
                    case "user": UserHandler.handle(c); break;
                    case "ticketing": case "pay": TicketingHandler.handle(c); break;
                    default: data.handle(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    static void send(HttpExchange ex, int code, String type, String text) {
        try {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Builds an object from key/value pairs; values go through Jackson. */
    static ObjectNode o(Object... kv) {
        ObjectNode n = JSON.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) n.set((String) kv[i], JSON.valueToTree(kv[i + 1]));
        return n;
    }

    static ArrayNode arr(Iterable<? extends JsonNode> items) {
        ArrayNode a = JSON.createArrayNode();
        for (JsonNode n : items) a.add(n);
        return a;
    }

    static List<JsonNode> list(JsonNode array) {
        List<JsonNode> l = new ArrayList<>();
        if (array != null) array.forEach(l::add);
        return l;
    }

    /** Dates go out as ISO text with the zone offset, which the app's Jackson reads. */
    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date(millis));
    }

    static String text(String s) {
        return java.text.Normalizer.normalize(s == null ? "" : s, java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase();
    }

    /** One request: path segments after /api/, query, headers, body; and the envelope answers. */
    static final class Call {
        final HttpExchange ex;
        final String method;
        final List<String> seg;
        final Map<String, String> query = new HashMap<>();
        final String body;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            // PushBindModule writes one api/ more than the other callers.
            while (path.startsWith("api/")) path = path.substring(4);
            seg = Arrays.asList(path.split("/"));
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
                }
            }
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        String seg(int i) {
            return i < seg.size() ? seg.get(i) : "";
        }

        int segInt(int i) {
            try {
                return Integer.parseInt(seg(i));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        String q(String name) {
            return query.get(name);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The request body as JSON; an empty object when there is none or it doesn't parse. */
        JsonNode json() {
            try {
                JsonNode n = body.isEmpty() ? null : JSON.readTree(body);
                return n == null ? JSON.createObjectNode() : n;
            } catch (IOException e) {
                return JSON.createObjectNode();
            }
        }

        /** The locality of the query or the header, else the first of the catalogue. */
        JsonNode locality() {
            String l = q("locality");
            return data.locality(l != null ? l : header("locality"));
        }

        UserHandler.User user() {
            return UserHandler.byToken(header("AuthorizationToken"));
        }

        /** The root the app called, for URLs that point back here (images, payment page). */
        String root() {
            return "http://" + header("Host") + "/api/";
        }

        void ok(Object returned) {
            send(ex, 200, "application/json", envelope(true, "Ok", null, returned));
        }

        /** A refusal: HTTP 200 with Succeeded false, since the app never reads the body of another status. */
        void fail(String status, Object returned, String message) {
            send(ex, 200, "application/json", envelope(false, status, message, returned));
        }

        void raw(String type, String text) {
            send(ex, 200, type, text);
        }

        void status(int code) {
            send(ex, code, "text/plain", "");
        }

        private static String envelope(boolean ok, String status, String message, Object returned) {
            return o("Succeeded", ok, "ResultStatus", status, "Message", message, "ReturnedObject", returned).toString();
        }
    }
}
