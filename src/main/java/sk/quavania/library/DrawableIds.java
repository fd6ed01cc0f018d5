/*
 * Constants that give the library's drawables their generated app resource ids, so library code
 * reaches them through one class.
 */
package sk.quavania.library;

import sk.quavania.android.R;

/** Drawables of the library. */
public final class DrawableIds {
    public static final int circleBackground = R.drawable.lib_circle_background;
    public static final int hexagonButtonNoShadow = R.drawable.lib_hexagon_button_no_shadow;
    public static final int hexagonButtonShadow = R.drawable.lib_hexagon_button_shadow;
    public static final int hexagonRadioBackground = R.drawable.lib_hexagon_radio_background;
    public static final int hexagonRadioButton = R.drawable.lib_hexagon_radio_button;
    public static final int hexagonTextButtonBackground = R.drawable.lib_hexagon_text_button_background;
    public static final int hexagonTextButtonForeground = R.drawable.lib_hexagon_text_button_foreground;
    public static final int info = R.drawable.lib_info;
    public static final int warning = R.drawable.lib_warning;
}
