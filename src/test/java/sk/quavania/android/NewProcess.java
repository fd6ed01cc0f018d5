package sk.quavania.android;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import sk.quavania.library.PortalLibrary;

/**
 * Each test runs the app as a new process of the phone does: after a test, the library singleton
 * that its Application created goes, so the next Application creates it again.
 */
public class NewProcess implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ReflectionHelpers.setStaticField(PortalLibrary.class, "instance", null);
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
