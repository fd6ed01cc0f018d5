package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import apistub.ApiStub;
import app.purchase.core.PurchaseLibrary;
import sk.quavania.android.activities.LoginActivity;
import sk.quavania.android.activities.TimelineActivity;
import sk.quavania.android.app.App;

/** The e-mail login form of LoginActivity against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Registers a fresh user on the stand-in (setup) and returns its e-mail. */
    private static String register(String password) throws Exception {
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        HttpURLConnection c = (HttpURLConnection) new URL(ApiStub.start() + "user/register").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"Email\":\"" + email + "\",\"Password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"Succeeded\":true"));
        return email;
    }

    /** Opens the login screen from the timeline and submits the e-mail form. */
    static Activity submit(Phone phone, String email, String password) {
        TimelineActivity timeline = StartTest.startTimeline(phone);
        LoginActivity.start(timeline);
        Activity login = phone.next();
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.email_field)).setText(email);
        ((EditText) login.findViewById(R.id.password_field)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void registeredUserLogsInAndTheAppSendsTheToken() throws Exception {
        String email = register("secret-pass1");
        Phone phone = new Phone();
        Activity login = submit(phone, email, "secret-pass1");
        phone.waitFor("the login", login::isFinishing);

        App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(app.isLoggedIn());
        PurchaseLibrary library = PurchaseLibrary.getInstance2();
        assertEquals(email, library.getActiveUser().getEmail());
        // The token the app now sends is a live session on the server.
        HttpURLConnection mine = (HttpURLConnection) new URL(ApiStub.start() + "ticketing/myperformances?locality=sk").openConnection();
        mine.setRequestProperty("AuthorizationToken", library.getActiveUser().getAccessToken());
        assertEquals(200, mine.getResponseCode());
        // The timeline opens again, its menu headed by the user.
        Activity timeline = phone.next();
        assertEquals(TimelineActivity.class, timeline.getClass());
        ((DrawerLayout) timeline.findViewById(R.id.drawerLayout)).openDrawer(timeline.findViewById(R.id.side_menu_container), false);
        phone.waitFor("the open menu", () -> timeline.findViewById(R.id.side_menu_container).getVisibility() == View.VISIBLE);
        String menu = Phone.texts(timeline.findViewById(R.id.side_menu_container));
        assertTrue(menu, menu.contains(email.substring(0, email.indexOf('@'))));
    }

    @Test
    public void wrongPasswordShowsTheCredentialsError() throws Exception {
        String email = register("secret-pass1");
        Phone phone = new Phone();
        Activity login = submit(phone, email, "wrong-pass1");
        String expected = login.getString(R.string.login_error_credentials);
        phone.waitFor("the error", () -> {
            DialogFragment dialog = (DialogFragment) ((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag("errorDialog");
            return dialog != null && dialog.getDialog() != null && Phone.texts(dialog.getDialog().getWindow().getDecorView()).contains(expected);
        });
        assertFalse(login.isFinishing());
        assertFalse(((App) RuntimeEnvironment.getApplication()).isLoggedIn());
    }
}
