package app.purchase.core.res;

import sk.quavania.android.R;

/**
 * Layout resource ids of the purchase frames.
 */
public final class LayoutIds {
	public static final int FRAGMENT = R.layout.fragment;
	public static final int FRAGMENT_CONTAINER = R.layout.fragment_container;
}
