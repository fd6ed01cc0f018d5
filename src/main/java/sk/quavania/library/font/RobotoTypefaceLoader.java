/*
 * Turns integer font type ids into Roboto typefaces read from the app's bundled assets. It creates
 * a new Typeface on every call and does no caching of its own.
 */
package sk.quavania.library.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads typeface
 */
public class RobotoTypefaceLoader implements TypefaceLoader {

	@Override
	public Typeface loadTypeface(Context context, int type) {
		// Delegates to the static mapping, with the context supplying the AssetManager the fonts
		// are read from. If a named file is absent, createFromAsset throws instead of returning
		// null.
		return createRobotoTypeface(context, type);
	}

	// Maps font type ids to bundled Roboto assets; unknown ids fall back to condensed light.
	private static Typeface createRobotoTypeface(Context c, int fontType) {
		switch (fontType) {
			// Ids 1 to 4 are light weights and 5 to 12 run from regular through extra bold. Each
			// odd id is upright and the next even id is its italic, and ids 3 and 4 load the same
			// files as 1 and 2.
			case 1:
				return Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
			case 2:
				return Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-LightItalic.ttf");
			case 3:
				return Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
			case 4:
				return Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-LightItalic.ttf");

			case 5:
				return Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
			case 6:
				return Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Italic.ttf");
			case 7:
				return Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Medium.ttf");
			case 8:
				return Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-MediumItalic.ttf");
			case 9:
				return Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Bold.ttf");
			case 10:
				return Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-BoldItalic.ttf");
			case 11:
				return Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-ExtraBold.ttf");
			case 12:
				return Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-ExtraBoldItalic.ttf");

			// Ids 13 to 16 pick condensed files, and 13 loads the same file as the default branch.
			case 13:
				return Typeface.createFromAsset(c.getAssets(), "fonts/RobotoCondensed-Light.ttf");
			case 14:
				return Typeface.createFromAsset(c.getAssets(), "fonts/RobotoCondensed-Italic.ttf");
			case 15:
				return Typeface.createFromAsset(c.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
			case 16:
				return Typeface.createFromAsset(c.getAssets(), "fonts/RobotoCondensed-BoldItalic.ttf");
			default:
				return Typeface.createFromAsset(c.getAssets(), "fonts/RobotoCondensed-Light.ttf");
		}
	}
}
