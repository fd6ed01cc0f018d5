/*
 * Memoizes typefaces per font id in a static map shared by the whole process, and loads misses
 * through the library's configured loader.
 */
package sk.quavania.library.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

import sk.quavania.library.PortalLibrary;

public class TypefaceCache {

	private static final SparseArray<Typeface> typefaces = new SparseArray<>(16);

	public static Typeface getTypeface(Context context, int type) throws IllegalArgumentException {
		Typeface typeface = typefaces.get(type);
		if (typeface == null) {
			try {
				TypefaceLoader loader = PortalLibrary.getInstance().getStorage();
				typeface = loader.loadTypeface(context, type);
				typefaces.put(type, typeface);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return typeface;
	}

}
