package sk.quavania.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apistub.ApiStub;
import sk.quavania.android.app.SyncEventsDataService;
import sk.quavania.library.connection.RequestService;

/**
 * Plays the phone's part for the app under Robolectric: it runs the services the app starts and
 * binds, runs the main looper while the requests go to the API stand-in, and opens the activities
 * the app starts.
 */
public class Phone {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<>();
    private int startId;

    public Phone() {
        ApiStub.start();
        try {
            // The phone creates the providers of the manifest with the process.
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        RequestService requests = (RequestService) service(RequestService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RequestService.class), new ComponentName(app, RequestService.class), requests.onBind(null));
        SyncEventsDataService sync = (SyncEventsDataService) service(SyncEventsDataService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SyncEventsDataService.class), new ComponentName(app, SyncEventsDataService.class), sync.new LocalBinder());
    }

    private Service service(String className) {
        Service service = services.get(className);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(className, service);
        }
        return service;
    }

    /** Hands every started service its start, then runs what the main looper holds. */
    public void step() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents for other packages find nothing on this phone. A bind is recorded among the
            // starts too; the request service is started only with a request.
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                continue;
            }
            if (intent.getComponent().getClassName().equals(RequestService.class.getName()) && !intent.hasExtra("request")) {
                continue;
            }
            service(intent.getComponent().getClassName()).onStartCommand(intent, 0, ++startId);
        }
        // The phone's clock runs on as the test waits, so delayed work comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    public void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            step();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the activity that the app starts next and opens it. */
    public Activity next() {
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        try {
            return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the app as its icon does. */
    public <T extends Activity> T launch(Class<T> launcher) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** The texts the screen shows, in layout order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
