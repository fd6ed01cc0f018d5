package sk.quavania.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import apistub.ApiStub;
import sk.quavania.android.app.SyncEventsDataService;
import sk.quavania.android.purchase.app.QuavaniaLoginFromAppTokenService;
import sk.quavania.library.connection.RequestService;

/**
 * Plays the phone's part for the app under Robolectric: it runs the services the app starts and
 * binds and the jobs it enqueues, runs the main looper while the requests go to the API stand-in,
 * and opens the activities the app starts.
 */
public class Phone {
    /** The job scheduler's thread; NewProcess lets its work end with the process. */
    static final ExecutorService jobThread = Executors.newSingleThreadExecutor();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<>();
    private final Set<String> bound = new HashSet<>();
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
        bind(RequestService.class, service(RequestService.class.getName()).onBind(null));
        bind(SyncEventsDataService.class, ((SyncEventsDataService) service(SyncEventsDataService.class.getName())).new LocalBinder());
        bind(QuavaniaLoginFromAppTokenService.class, service(QuavaniaLoginFromAppTokenService.class.getName()).onBind(null));
    }

    /** Hands the binder to the app's binds of the service, which the phone then keeps. */
    private void bind(Class<? extends Service> type, IBinder binder) {
        bound.add(type.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), binder);
    }

    private Service service(String className) {
        return services.computeIfAbsent(className, Phone::create);
    }

    private static Service create(String className) {
        try {
            return Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands every started service its start, runs the jobs due, destroys the services that are
     * stopped, then runs what the main looper holds.
     */
    public void step() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents for other packages find nothing on this phone. A bind is recorded among the
            // starts too, as a plain intent: a service that the app binds takes it in onBind.
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                continue;
            }
            Service service = service(intent.getComponent().getClassName());
            if (bound.contains(intent.getComponent().getClassName()) && intent.getExtras() == null) {
                service.onBind(intent);
            } else {
                service.onStartCommand(intent, 0, ++startId);
            }
        }
        // The scheduler runs a JobIntentService's job: a new service takes the job's work in
        // onHandleWork, on the scheduler's thread.
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            scheduler.cancel(job.getId());
            Service service = create(job.getService().getClassName());
            List<Intent> work = Shadow.<ShadowJobScheduler>extract(scheduler).work.remove(job.getId());
            jobThread.execute(() -> work.forEach(item -> ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ClassParameter.from(Intent.class, item))));
        }
        // A service that is stopped or stops itself is destroyed, unless the app binds it.
        Set<String> stopped = new HashSet<>();
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopped.add(intent.getComponent().getClassName());
        }
        services.values().removeIf(service -> {
            String name = service.getClass().getName();
            boolean destroyed = !bound.contains(name) && (stopped.contains(name) || shadowOf(service).isStoppedBySelf());
            if (destroyed) {
                service.onDestroy();
            }
            return destroyed;
        });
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
