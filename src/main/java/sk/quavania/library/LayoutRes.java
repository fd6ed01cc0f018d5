package sk.quavania.library;

import sk.quavania.android.R;

/** Theme attributes of the library's widgets. */
public final class LayoutRes {
    public static final int circleButtonStyle = R.attr.circleButtonStyle;
}
