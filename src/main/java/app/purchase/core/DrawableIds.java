package app.purchase.core;

import sk.quavania.android.R;

/**
 * Drawable and style resource ids of the purchase screens.
 */
public final class DrawableIds {
	public static final int backArrow = R.drawable.back_arrow;
	public static final int defaultStyle = R.style.AppTheme;
}
