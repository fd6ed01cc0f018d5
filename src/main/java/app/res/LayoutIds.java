package app.res;

import sk.quavania.android.R;

/**
 * Layout resource ids.
 */
public final class LayoutIds {
	public static final int frame_base = R.layout.frame_base;
	public static final int layout_base = R.layout.layout_base;
}
