package sk.quavania.library.connection;

import android.os.Bundle;

/**
 * The private constructor means only nested classes can extend it. Subclasses export their state
 * as a Bundle.
 */
public abstract class StateHolder {
    private StateHolder() {
    }

    public abstract Bundle toBundle();
}
