/*
 * Holds two color resource ids written as fixed integer literals.
 */
package app.purchase.core;

public final class ColorIds {
    public final static int colorOne= 2131034227;

    public final static int colorTwo= 2131034238;

}
