/*
 * Checks that DevConsole's server choice sets AppConfig.baseUrl only while dev mode is on. In the
 * activity, the devel radio sets the devel URL and the production radio restores BASE_URL. Turning
 * dev mode off resets baseUrl, and a later setServer leaves it alone.
 */
package sk.quavania.library.dev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.quavania.android.R;
import sk.quavania.library.TestLibrary;
import sk.quavania.library.utils.AppConfig;

/** The developer console's server switch. */
@RunWith(RobolectricTestRunner.class)
public class DevConsoleTest {
    @Before
    public void setUp() {
        // The library instance is provided by TestLibrary, here without an active user.
        TestLibrary.install(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() {
        // Disabling dev mode also resets baseUrl, as the second test shows, so no chosen server
        // leaks into later tests.
        DevConsole.disableDevMode();
        TestLibrary.uninstall();
    }

    @Test
    public void serverRadioSwitchesTheRootInDevMode() {
        DevConsole.enableDevMode();
        DevConsoleActivity activity = Robolectric.buildActivity(DevConsoleActivity.class).setup().get();

        ((RadioButton) activity.findViewById(R.id.serverDevelRadio)).setChecked(true);
        // Idling runs any work the radio change posted to the main looper before baseUrl is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DevConsole.Server.devel.getUrl(), AppConfig.baseUrl);

        ((RadioButton) activity.findViewById(R.id.serverProductionRadio)).setChecked(true);
        assertEquals("production is the configured root", AppConfig.BASE_URL, AppConfig.baseUrl);
    }

    @Test
    public void switchIsIgnoredAndServerResetWithoutDevMode() {
        DevConsole.enableDevMode();
        DevConsole.setServer(DevConsole.Server.tonoLocalhost);
        assertEquals(DevConsole.Server.tonoLocalhost.getUrl(), AppConfig.baseUrl);

        // Switching off resets the root even though a server was chosen above.
        DevConsole.disableDevMode();
        assertEquals(AppConfig.BASE_URL, AppConfig.baseUrl);
        // With dev mode off, the choice is dropped and the production root stays.
        DevConsole.setServer(DevConsole.Server.devel);
        assertEquals(AppConfig.BASE_URL, AppConfig.baseUrl);
    }
}
