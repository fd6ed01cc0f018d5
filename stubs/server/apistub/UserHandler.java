/*
 * Stand-in for the app's API server: the user family (user/...): register, login by e-mail and
 * password, by a Facebook or Google token (not checked with those services, which are not rebuilt)
 * or by an app token, logout, and push-device bind and unbind.
 */
package apistub;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static apistub.ApiStub.o;

final class UserHandler {
    static final class User {
        int id = ApiStub.newId();
        String email, password, name;
    }

    private static final Map<String, User> users = new HashMap<>(), sessions = new HashMap<>();
    /** Bound push devices: device id → {platform, locality, user e-mail or null}. */
    static final Map<String, String[]> devices = new HashMap<>();

    private UserHandler() {
    }

    static User byToken(String token) {
        return token == null ? null : sessions.get(token);
    }

    static void add(String email, String password) {
        User u = new User();
        u.email = email;
        u.name = email.substring(0, email.indexOf('@'));
        u.password = password;
        users.put(email, u);
    }

    static void handle(ApiStub.Call c) {
        JsonNode body = c.json();
        String op = c.seg(1).toLowerCase();
        if (op.equals("register")) {
            String email = body.path("Email").asText("").trim().toLowerCase();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || body.path("Password").asText("").length() < 8) {
                c.fail("Registration_InvalidInput", null, null);
            } else if (users.containsKey(email)) {
                c.fail("Login_AlreadyExists", null, null);
            } else {
                add(email, body.get("Password").asText());
                c.ok(o());
            }
        } else if (op.equals("login")) {
            login(c, body);
        } else if (op.equals("logout")) {
            // Ending a session that is already gone ends nothing more, and succeeds as well.
            sessions.remove(String.valueOf(c.header("AuthorizationToken")));
            c.ok(o());
        } else if (op.equals("pushnotification") && c.seg(2).equals("bind")) {
            User u = c.user();
            devices.put(c.seg(3), new String[]{c.seg(4), c.locality().get("Name").asText(), u == null ? null : u.email});
            c.ok(o());
        } else if (op.equals("pushnotification") && c.seg(2).equals("unbind")) {
            if (devices.remove(c.seg(3)) == null) c.fail("NoRecords", null, null);
            else c.ok(o());
        } else {
            c.status(404);
        }
    }

    private static void login(ApiStub.Call c, JsonNode body) {
        String type = body.path("Type").asText(""), email = body.path("Email").asText("").trim().toLowerCase();
        String token = body.path("Token").asText("");
        User u;
        switch (type) {
            case "LoginQuavaniaDTO":
                u = users.get(email);
                if (u == null || !u.password.equals(body.path("Password").asText())) {
                    c.fail("Login_Invalid", null, null);
                    return;
                }
                break;
            case "LoginFacebookDTO":
            case "LoginGooglePlusV2DTO": {
                if (token.isEmpty()) {
                    c.fail("Login_TokenEmpty", null, null);
                    return;
                }
                // The provider would name the account; here the token does, one account per token.
                String key = (type.startsWith("LoginFacebook") ? "facebook-" : "google-") + Integer.toHexString(token.hashCode()) + "@social.localhost";
                u = users.get(key);
                if (u == null) {
                    u = new User();
                    u.email = key;
                    u.name = key.substring(0, key.indexOf('@'));
                    u.password = UUID.randomUUID().toString();
                    users.put(key, u);
                }
                break;
            }
            case "LoginReklamnyPartnerDTO":
                // A partner app hands on a session token that this server gave to the same user.
                u = byToken(token);
                if (u == null || !u.email.equals(email)) {
                    c.fail("Token_Invalid", null, null);
                    return;
                }
                break;
            default:
                c.fail("Login_MethodUnknown", null, null);
                return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, u);
        BasketHandler.merge(c.q("pseudoUserGuid"), u.email);
        c.ok(o("UserName", u.name, "Email", u.email, "Token", session));
    }
}
