package sk.quavania.android;

import android.os.AsyncTask;
import android.os.Handler;

import androidx.core.app.JobIntentService;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import sk.quavania.android.app.SyncEventsDataService;
import sk.quavania.android.app.SyncStaticDataService;
import sk.quavania.android.purchase.app.SyncMyTicketsService;
import sk.quavania.library.PortalLibrary;

/**
 * Each test runs the app as a new process of the phone does: after a test, what the process held
 * goes. Its job work ends first, and the answers to its requests never arrive. The library
 * singleton that its Application created goes, so the next Application creates it again; so do
 * JobIntentService's enqueuers, which hold the process's job scheduler, and the syncs' flags.
 */
public class NewProcess implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        try {
            Phone.jobThread.submit(() -> { }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
        // The requests' tasks hand their answers through this handler, which from now on drops
        // them; the next process's tasks get a new one.
        Handler answers = ReflectionHelpers.getStaticField(AsyncTask.class, "sHandler");
        if (answers != null) {
            ReflectionHelpers.setField(answers, "mCallback", (Handler.Callback) message -> true);
            ReflectionHelpers.setStaticField(AsyncTask.class, "sHandler", null);
        }
        ReflectionHelpers.setStaticField(PortalLibrary.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        ReflectionHelpers.setStaticField(SyncMyTicketsService.class, "syncing", false);
        ReflectionHelpers.setStaticField(SyncEventsDataService.class, "loading", false);
        ReflectionHelpers.setStaticField(SyncStaticDataService.class, "loading", false);
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
