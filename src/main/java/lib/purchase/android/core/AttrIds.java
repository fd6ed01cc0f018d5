package lib.purchase.android.core;

import sk.quavania.android.R;

/**
 * Theme attribute ids of the purchase screens. Links take the theme's accent colour.
 */
public final class AttrIds {
	public static final int linkColor = R.attr.colorAccent;
}
