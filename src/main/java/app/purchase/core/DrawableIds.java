/*
 * Gives the drawable resource ids used by the purchase screens constant names, read from the
 * generated R class when this class loads.
 */
package app.purchase.core;

import sk.quavania.android.R;

/**
 * Drawable resource ids of the purchase screens.
 */
public final class DrawableIds {
	public static final int backArrow = R.drawable.back_arrow;
	/**
	 * defaultStyle resolves to the notification icon drawable.
	 */
	public static final int defaultStyle = R.drawable.ic_notification;
	public static final int category_color_circle = R.drawable.buy_category_color_circle;
	public static final int icChangesAvailable = R.drawable.ic_changes_available;
	public static final int icChangesNone = R.drawable.ic_changes_none;
}
