/*
 * Checked text view that sets a TypefaceCache typeface from a style integer attribute, defaulting
 * to 0. Only the constructors with attributes apply it; the context-only one keeps the inherited
 * typeface.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import sk.quavania.library.ResourceIds;
import sk.quavania.library.font.TypefaceCache;

public class CheckedTextView extends AppCompatCheckedTextView {
    public CheckedTextView(Context context) {
        super(context);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        final TypedArray primaryTypedArray = context.obtainStyledAttributes(attrs,
                ResourceIds.ATTR_SET_N);
        final int typefaceStyle = primaryTypedArray.getInt(
                ResourceIds.FLAG_LOWER_P, 0);
        primaryTypedArray.recycle();

        // Style 0 is passed when the attribute is absent, so a typeface is set on both attribute
        // paths.
        setTypeface(TypefaceCache.getTypeface(context, typefaceStyle));
    }

    public CheckedTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public CheckedTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }
}
