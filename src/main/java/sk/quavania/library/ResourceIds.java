/*
 * Holds int constants for the library's widgets: a group of small flag values, fixed arrays of
 * attribute resource ids, and aliases onto the generated R.styleable tables for the text, pager,
 * font, hexagon button, image and progress views. Through the aliases, widget code in this package
 * reads styleables from this one class.
 */
package sk.quavania.library;

import sk.quavania.android.R;

public final class ResourceIds {
  /**
   * Several flags share a value; for example, FLAG_C, FLAG_E and FLAG_LOWER_B are all 0, so code
   * comparing against them cannot tell those names apart.
   */
  public static final int FLAG_A = 2;
  public static final int FLAG_C = 0;
  public static final int FLAG_E = 0;
  public static final int FLAG_F = 1;
  public static final int FLAG_LOWER_B = 0;
  public static final int FLAG_LOWER_C = 8;
  public static final int FLAG_LOWER_E = 0;
  public static final int FLAG_LOWER_F = 1;
  public static final int FLAG_LOWER_G = 2;
  public static final int FLAG_LOWER_I = 0;
  public static final int FLAG_LOWER_J = 1;
  public static final int FLAG_LOWER_K = 2;
  public static final int FLAG_LOWER_L = 3;
  public static final int FLAG_LOWER_M = 4;
  public static final int FLAG_LOWER_O = 0;
  public static final int FLAG_LOWER_P = 1;
  public static final int FLAG_LOWER_R = 0;
  public static final int FLAG_LOWER_S = 1;
  public static final int FLAG_LOWER_U = 0;
  public static final int FLAG_LOWER_V = 1;
  public static final int FLAG_LOWER_W = 2;
  public static final int FLAG_LOWER_Y = 0;
  public static final int FLAG_LOWER_Z = 1;
  /**
   * The ATTR_SET arrays are public static final, which fixes only the reference; their elements
   * can still be written, and every user shares the same array, so callers must treat them as
   * read-only.
   */
  public static final int[] ATTR_SET_A = {
      2130903250
  };
  public static final int[] ATTR_SET_D = {
      2130903091,
      2130903250,
      2130903471
  };
  public static final int[] ATTR_SET_H = {
      2130903188,
      2130903235,
      2130903236,
      2130903237,
      2130903419
  };
  public static final int[] ATTR_SET_N = {
      2130903137,
      2130903647
  };
  public static final int[] ATTR_SET_Q = {
      2130903304,
      2130903305
  };
  public static final int[] ATTR_SET_T = {
      2130903304,
      2130903306,
      2130903528
  };
  public static final int[] ATTR_SET_X = {
      2130903112,
      2130903113,
      2130903114
  };
  public static final int[] ATTR_SET_UPPER_B = {
      2130903440
  };
  public static final int[] ATTR_SET_UPPER_D = {
      2130903460,
      2130903461
  };

  /** Styleables of the library's widgets (res/values/library.xml). */
  public static final int[] TEXT_VIEW_ATTRS = R.styleable.textView;
  /**
   * Each single int below is an index into the array alias above it, as R.styleable generates it,
   * so it is valid only with a TypedArray obtained from that same array; for example,
   * TEXT_VIEW_FONT_TYPE reads from attributes obtained with TEXT_VIEW_ATTRS.
   */
  public static final int TEXT_VIEW_FONT_TYPE = R.styleable.textView_textViewFontType;
  public static final int[] VIEW_PAGER_ATTRS = R.styleable.viewPager;
  public static final int VIEW_PAGER_PAGE_MARGIN = R.styleable.viewPager_viewPagerPageMargin;
  public static final int VIEW_PAGER_MARGIN_COLOR = R.styleable.viewPager_viewPagerMarginColor;
  /**
   * From here the names follow the styleable names unchanged, pairing each array with the indexes
   * of its attributes, such as imageView with its three bounding attributes.
   */
  public static final int[] fontView = R.styleable.fontView;
  public static final int fontViewFont = R.styleable.fontView_fontViewFont;
  public static final int[] hexagonButton = R.styleable.hexagonButton;
  public static final int hexagonButtonColor = R.styleable.hexagonButton_hexagonButtonColor;
  public static final int hexagonButtonDrawableColor = R.styleable.hexagonButton_hexagonButtonDrawableColor;
  public static final int[] hexagonTextButton = R.styleable.hexagonTextButton;
  public static final int hexagonTextButtonColor = R.styleable.hexagonTextButton_hexagonTextButtonColor;
  public static final int hexagonTextButtonTextColor = R.styleable.hexagonTextButton_hexagonTextButtonTextColor;
  public static final int hexagonTextButtonText = R.styleable.hexagonTextButton_hexagonTextButtonText;
  public static final int[] imageView = R.styleable.imageView;
  public static final int imageViewBoundingWidth = R.styleable.imageView_imageViewBoundingWidth;
  public static final int imageViewBoundingHeight = R.styleable.imageView_imageViewBoundingHeight;
  public static final int imageViewBoundingBy = R.styleable.imageView_imageViewBoundingBy;
  public static final int[] progressBarIndeterminate = R.styleable.progressBarIndeterminate;
  public static final int progressBarIndeterminateTintColor = R.styleable.progressBarIndeterminate_progressBarIndeterminateTintColor;
}
