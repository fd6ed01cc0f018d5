/*
 * Exposes the resource ids of the library's floating and non-floating dialog styles as constants.
 */
package sk.quavania.library;

import sk.quavania.android.R;

/** Dialog styles of the library. */
public final class StyleIds {
    public static final int floatingDialog = R.style.LibFloatingDialog;
    public static final int nonFloatingDialog = R.style.LibNonFloatingDialog;
}
