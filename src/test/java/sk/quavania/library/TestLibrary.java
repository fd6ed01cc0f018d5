package sk.quavania.library;

import android.content.Context;

/** The library instance for tests that run without the app's PurchaseLibrary; removed after each. */
public class TestLibrary extends PortalLibrary {
    private TestLibrary(Context context, ActiveAppUser user) {
        super(context, Locality.sk);
        activeUser = user;
    }

    public static void install(Context context, ActiveAppUser user) {
        instance = new TestLibrary(context, user);
    }

    public static void uninstall() {
        instance = null;
    }

    @Override
    public ActiveAppUser getActiveUser() {
        return activeUser;
    }
}
