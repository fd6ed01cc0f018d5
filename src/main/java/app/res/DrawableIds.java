package app.res;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {
	/**
	 * Navigation icon set once the back arrow is shown, tinted with the theme color.
	 */
	public static final int drawerIcon = 2131165403;
}
