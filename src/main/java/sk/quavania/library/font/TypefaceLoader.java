/*
 * Contract for turning an integer font type id into a loaded Typeface.
 */
package sk.quavania.library.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads typeface
 */
public interface TypefaceLoader {
	Typeface loadTypeface(Context context, int fontType);

}
