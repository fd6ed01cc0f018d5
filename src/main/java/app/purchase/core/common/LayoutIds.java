/*
 * Gives the resale list screen's layouts constant names: the activity, its loading view, each
 * resale row and the empty-list row.
 */
package app.purchase.core.common;

import sk.quavania.android.R;

/**
 * Layout resource ids of the resale list screen.
 */
public final class LayoutIds {
	/**
	 * activity_loading resolves to the inverse loading layout, not to a layout with its own name.
	 */
	public static final int activity_loading = R.layout.loading_inverse;
	public static final int activity_tickets_resales = R.layout.activity_tickets_resales;
	public static final int item_resale = R.layout.item_resale;
	public static final int item_resales_empty = R.layout.item_resales_empty;
}
