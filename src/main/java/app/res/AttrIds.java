package app.res;

/**
 * Theme attribute ids.
 */
public final class AttrIds {
	/**
	 * Looked up by NavigationDrawer.getThemeColor to tint the toolbar icons.
	 */
	public static final int colorAttr = 2130903638;
}
