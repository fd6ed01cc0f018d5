/*
 * Robolectric tests of e-mail login, registration, logout, and Facebook and Google sign-in against
 * the ApiStub server. Setup and server-side checks bypass the app through call(), a raw JSON POST,
 * while the app is driven through its screens with Phone. Each test makes its own e-mail or token
 * from a random UUID, so no two tests share a user on the server. Success is judged both on the
 * phone (App.isLoggedIn, PurchaseLibrary's active user, the menu) and on the server (whether a
 * token is accepted, whether a push binding remains).
 */
package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import apistub.ApiStub;
import app.purchase.core.PurchaseLibrary;
import sk.quavania.android.activities.LoginActivity;
import sk.quavania.android.activities.MyTicketsActivity;
import sk.quavania.android.activities.RegisterActivity;
import sk.quavania.android.activities.TimelineActivity;
import sk.quavania.android.app.App;
import sk.quavania.android.base.activities.LogoutDialogActivity;
import sk.quavania.android.base.login.LoginFacebookService;

/** Login, registration and logout against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** One POST to the stand-in (setup and checks); returns its answer. */
    private static String call(String path, String body) throws Exception {
        // Paths are joined directly to the URL that ApiStub.start() returns, and are written
        // without a leading slash.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiStub.start() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an error status, so a failing call ends the test with an
        // exception rather than returning a body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String newEmail() {
        // "u" plus eight characters of a random UUID makes an address no earlier test registered.
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Registers a fresh user on the stand-in (setup) and returns its e-mail. */
    private static String register(String password) throws Exception {
        String email = newEmail();
        // The field names follow the server's JSON. The assertion stops the test at once if this
        // setup fails.
        assertTrue(call("user/register", "{\"Email\":\"" + email + "\",\"Password\":\"" + password + "\"}").contains("\"Succeeded\":true"));
        return email;
    }

    /** Opens the login screen from the timeline. */
    private static LoginActivity openLogin(Phone phone) {
        // The login screen is started from a timeline that StartTest brings up. Phone.next must
        // then return the login activity.
        LoginActivity.start(StartTest.startTimeline(phone));
        Activity login = phone.next();
        assertEquals(LoginActivity.class, login.getClass());
        return (LoginActivity) login;
    }

    /** Opens the login screen from the timeline and submits the e-mail form. */
    static Activity submit(Phone phone, String email, String password) {
        Activity login = openLogin(phone);
        ((EditText) login.findViewById(R.id.email_field)).setText(email);
        ((EditText) login.findViewById(R.id.password_field)).setText(password);
        // Returns without waiting, so each caller waits for its own expected outcome.
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** Waits for the login screen to close on the user the stand-in knows by this e-mail. */
    private static void loggedIn(Phone phone, Activity login, String email) {
        // The login activity finishing marks success. The app's state and the library's active
        // user are checked only after that.
        phone.waitFor("the login", login::isFinishing);
        assertTrue(((App) RuntimeEnvironment.getApplication()).isLoggedIn());
        assertEquals(email, PurchaseLibrary.getInstance().getActiveUser().getEmail());
    }

    /** Waits for the activity's message dialog to show this text. */
    private static void dialogShows(Phone phone, Activity activity, int text) {
        phone.waitFor("the dialog", () -> {
            // Errors and the registration success message are both looked up under the tag
            // "errorDialog". The check needs the dialog showing, with its window containing the
            // resource text.
            DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("errorDialog");
            return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()
                    && Phone.texts(dialog.getDialog().getWindow().getDecorView()).contains(activity.getString(text));
        });
    }

    /** Opens the side menu and returns what it shows. */
    private static String openMenu(Phone phone, Activity activity) {
        View menu = activity.findViewById(R.id.side_menu_container);
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(menu, false);
        // The drawer is opened without animation, and the test waits until the menu is visible
        // before reading its texts.
        phone.waitFor("the open menu", () -> menu.getVisibility() == View.VISIBLE);
        return Phone.texts(menu);
    }

    /** Opens the registration from the login screen and submits its form. */
    private static Activity registerForm(Phone phone, Activity login, String email, String password) {
        login.findViewById(R.id.register).performClick();
        Activity register = phone.next();
        assertEquals(RegisterActivity.class, register.getClass());
        ((EditText) register.findViewById(R.id.email)).setText(email);
        ((EditText) register.findViewById(R.id.password)).setText(password);
        ((CheckBox) register.findViewById(R.id.terms_checkbox)).setChecked(true);
        // The terms box is ticked above, so only the e-mail and password decide the outcome.
        register.findViewById(R.id.button_register).performClick();
        return register;
    }

    @Test
    public void registeredUserLogsInAndTheAppSendsTheToken() throws Exception {
        // The user is registered on the server directly, so this test exercises only the app's
        // login.
        String email = register("secret-pass1");
        Phone phone = new Phone();
        Activity login = submit(phone, email, "secret-pass1");
        loggedIn(phone, login, email);
        PurchaseLibrary library = PurchaseLibrary.getInstance();
        // The token the app now sends is a live session on the server.
        HttpURLConnection mine = (HttpURLConnection) new URL(ApiStub.start() + "ticketing/myperformances?locality=sk").openConnection();
        // A 200 for the app's own token, sent as AuthorizationToken, shows the app holds a live
        // session.
        mine.setRequestProperty("AuthorizationToken", library.getActiveUser().getAccessToken());
        assertEquals(200, mine.getResponseCode());
        // The timeline opens again, its menu headed by the user.
        Activity timeline = phone.next();
        assertEquals(TimelineActivity.class, timeline.getClass());
        String menu = openMenu(phone, timeline);
        // The menu must show the part of the e-mail before "@".
        assertTrue(menu, menu.contains(email.substring(0, email.indexOf('@'))));
    }

    @Test
    public void wrongPasswordShowsTheCredentialsError() throws Exception {
        String email = register("secret-pass1");
        Phone phone = new Phone();
        Activity login = submit(phone, email, "wrong-pass1");
        dialogShows(phone, login, R.string.login_error_credentials);
        // After a failed login the screen stays open and the app stays logged out.
        assertFalse(login.isFinishing());
        assertFalse(((App) RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void newEmailRegistersOnceAndLogsIn() throws Exception {
        Phone phone = new Phone();
        Activity login = openLogin(phone);
        String email = newEmail();
        // A short password is caught on the phone: a warning and no request.
        Activity register = registerForm(phone, login, email, "short12");
        // "short12" has seven characters, one below the limit the warning names.
        assertTrue(Phone.texts(ShadowToast.getLatestToast().getView()).contains(register.getString(R.string.password_must_contain_at_least_8_characters)));
        // The test checks that nothing was sent by finding no started service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        ((EditText) register.findViewById(R.id.password)).setText("secret-pass1");
        // The same form is resubmitted with a valid password.
        register.findViewById(R.id.button_register).performClick();
        dialogShows(phone, register, R.string.register_info_register_success);
        // Checks on the server that the account now exists with this password.
        assertTrue(call("user/Login", "{\"Type\":\"LoginQuavaniaDTO\",\"Email\":\"" + email + "\",\"Password\":\"secret-pass1\"}").contains("\"Succeeded\":true"));

        // A second registration with the same e-mail, from the same login screen, must show the
        // already-used error.
        dialogShows(phone, registerForm(phone, login, email, "secret-pass1"), R.string.register_info_register_error_email_already_used);
    }

    @Test
    public void logoutFromTheMenuEndsTheSessionAndUnbindsThePush() throws Exception {
        String email = register("secret-pass1");
        // The push device id is set before login so the test can address the binding on the server
        // by that id.
        String device = "device-" + UUID.randomUUID();
        ((App) RuntimeEnvironment.getApplication()).setPushDeviceId(device);
        Phone phone = new Phone();
        Activity login = submit(phone, email, "secret-pass1");
        loggedIn(phone, login, email);
        String token = PurchaseLibrary.getInstance().getActiveUser().getAccessToken();
        // Binds the device on the server directly, so the logout has a binding to remove.
        assertTrue(call("user/pushNotification/bind/" + device + "/Android?locality=sk", "").contains("\"Succeeded\":true"));
        Activity timeline = phone.next();
        openMenu(phone, timeline);
        // The menu item is found by its visible text.
        MainMenuTest.menuItem(timeline.findViewById(R.id.side_menu_container), timeline.getString(R.string.menu_item_my_future_tickets)).performClick();
        Activity myTickets = phone.next();
        assertEquals(MyTicketsActivity.class, myTickets.getClass());

        // The phone pauses My tickets under the logout dialog and resumes it when the dialog closes.
        Instrumentation phoneSide = InstrumentationRegistry.getInstrumentation();
        // The logout button is clicked in My tickets' own menu, so the dialog opens over that
        // screen.
        openMenu(phone, myTickets);
        myTickets.findViewById(R.id.side_menu_container).findViewById(R.id.button_logout).performClick();
        phoneSide.callActivityOnPause(myTickets);
        Activity logout = phone.next();
        assertEquals(LogoutDialogActivity.class, logout.getClass());
        phone.waitFor("the logout", logout::isFinishing);
        // My tickets is resumed only after the dialog has finished. The checks below read it in
        // its resumed state.
        phoneSide.callActivityOnResume(myTickets);

        assertFalse(((App) RuntimeEnvironment.getApplication()).isLoggedIn());
        // NoRecords from unbind shows the logout had already removed the device binding.
        assertTrue(call("user/pushNotification/unbind/" + device + "?locality=sk", "").contains("NoRecords"));
        HttpURLConnection mine = (HttpURLConnection) new URL(ApiStub.start() + "ticketing/myperformances?locality=sk").openConnection();
        mine.setRequestProperty("AuthorizationToken", token);
        // The saved token now gets 401, so the session ended on the server and not only on the
        // phone.
        assertEquals(401, mine.getResponseCode());
        String menu = openMenu(phone, myTickets);
        // The menu now offers login and no longer lists My future tickets.
        assertTrue(menu, menu.contains(myTickets.getString(R.string.menu_button_login)) && !menu.contains(myTickets.getString(R.string.menu_item_my_future_tickets)));
        // With no active user, My tickets shows the log-in-first message in its holder.
        assertTrue(Phone.texts(myTickets.findViewById(R.id.no_active_user_holder)).contains(myTickets.getString(R.string.my_tickets_log_in_first)));
    }

    @Test
    public void facebookTokenLogsInThroughUserLogin() {
        Phone phone = new Phone();
        LoginActivity login = openLogin(phone);
        LoginFacebookService facebook = (LoginFacebookService) login.getSupportFragmentManager().findFragmentById(R.id.login_facebook_service);
        facebook.getView().findViewById(R.id.facebook_login_button).performClick();
        // The click starts FacebookActivity for a result. The test checks only its class name and
        // never runs it.
        assertEquals(FacebookActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Facebook's activity hands its access token to the fragment's callback.
        String token = "fb-" + UUID.randomUUID();
        // The fragment's onSuccess is called directly with a LoginResult built from a random
        // token, fixed strings, null fields and empty permission sets. The expected e-mail is
        // "facebook-", the token's hashCode in hex, and "@social.localhost".
        facebook.onSuccess(new LoginResult(new AccessToken(token, "app", "user", null, null, null, null, null, null, null), Collections.emptySet(), Collections.emptySet()));
        // The stand-in names a Facebook account by its token.
        loggedIn(phone, login, "facebook-" + Integer.toHexString(token.hashCode()) + "@social.localhost");
    }

    @Test
    public void googleIdTokenLogsInThroughUserLogin() throws Exception {
        Phone phone = new Phone();
        LoginActivity login = openLogin(phone);
        login.findViewById(R.id.google_sign_in_button).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // A non-null resolveActivity shows the sign-in intent names an activity known on the
        // phone.
        assertNotNull("the phone finds Google's sign-in activity", login.getPackageManager().resolveActivity(signIn, 0));
        // Google's sign-in activity returns the account with its id token (the library's own reader of a stored account).
        String token = "google-" + UUID.randomUUID();
        // expirationTime is the current time in seconds plus 3600, one hour ahead.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"tokenId\":\"" + token + "\",\"expirationTime\":\""
                + (System.currentTimeMillis() / 1000 + 3600) + "\",\"obfuscatedIdentifier\":\"1\",\"grantedScopes\":[]}");
        // The account is delivered as the sign-in activity's OK result under the
        // "googleSignInAccount" extra.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // The naming matches the Facebook case, with the "google-" prefix and the id token's
        // hashCode in hex.
        loggedIn(phone, login, "google-" + Integer.toHexString(token.hashCode()) + "@social.localhost");
    }
}
