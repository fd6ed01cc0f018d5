package app.purchase.core;

import sk.quavania.android.R;

/**
 * Layout resource ids of the purchase screens.
 */
public final class LayoutIds2 {
	public static final int toolbarActivity = R.layout.toolbar_activity;
	public static final int fragment_web_page = R.layout.fragment_web_page;
}
