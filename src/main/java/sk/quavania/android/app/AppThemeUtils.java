/*
 * Maps event categories to colour themes. Each Themes constant holds a primary and a dark colour
 * resource, and all constants share the same screen and dialog styles. getThemeForCategory first
 * replaces a category with its top-level category when static data is loaded, then asks
 * AppCategory for the theme.
 */
package sk.quavania.android.app;

import android.content.Context;

import sk.quavania.android.R;
import sk.quavania.android.purchase.entities.Event.EventCategory;

/**
 * The colour themes of the categories: a screen theme, a dialog theme and the category colours.
 */
public class AppThemeUtils {

	public enum Themes {
		defaultTheme(R.color.theme_default, R.color.theme_default_dark),
		green(R.color.theme_green, R.color.theme_green_dark),
		blue(R.color.theme_blue, R.color.theme_blue_dark),
		orange(R.color.theme_orange, R.color.theme_orange_dark),
		brown(R.color.theme_brown, R.color.theme_brown_dark),
		red(R.color.theme_red, R.color.theme_red_dark),
		purple(R.color.theme_purple, R.color.theme_purple_dark),
		yellow(R.color.theme_yellow, R.color.theme_yellow_dark),
		pink(R.color.theme_pink, R.color.theme_pink_dark),
		ms2019(R.color.theme_ms2019, R.color.theme_ms2019_dark);

		private int primaryColorResId;
		private int primaryDarkColorResId;

		Themes(int primaryColorResId, int primaryDarkColorResId) {
			this.primaryColorResId = primaryColorResId;
			this.primaryDarkColorResId = primaryDarkColorResId;
		}

		/**
		 * Every constant returns the same style; only the colour ids differ between constants.
		 */
		public int getTheme() {
			return R.style.AppTheme;
		}

		public int getDialogTheme() {
			return R.style.AppThemeDialogActivity;
		}

		/**
		 * getPrimaryTheme and getSecondaryTheme return the same ids as getTheme and
		 * getDialogTheme.
		 */
		public int getPrimaryTheme() {
			return getTheme();
		}

		public int getSecondaryTheme() {
			return getDialogTheme();
		}

		public int getPrimaryColorResId() {
			return primaryColorResId;
		}

		public int getPrimaryDarkColorResId() {
			return primaryDarkColorResId;
		}

		/**
		 * The colour of the category's icon and strip.
		 */
		public int getIconResId() {
			// Returns the primary colour id, the same value as getPrimaryColorResId.
			return primaryColorResId;
		}
	}

	/**
	 * The theme of the category's top-level category.
	 */
	public static Themes getThemeForCategory(Context context, EventCategory category) {
		// Throws ClassCastException if the application object is not an App.
		App app = (App) context.getApplicationContext();
		// Without static data, or when no top-level category is found, the category is used as
		// given; a null category is passed on unchanged.
		if (category != null && app.hasStaticData() && app.getStaticData().getTopCategoryForCategory(category) != null) {
			category = app.getStaticData().getTopCategoryForCategory(category);
		}
		return AppCategory.findCategory(category).getTheme();
	}
}
