/*
 * Material Components TextInputLayout that sets a typeface chosen by an integer XML attribute and
 * looked up through TypefaceCache. Only the constructors that receive attributes apply it, and the
 * one-argument constructor leaves the default typeface.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import sk.quavania.library.ResourceIds;
import sk.quavania.library.font.TypefaceCache;

/**
 * Subclass of {@link com.google.android.material.textfield.TextInputLayout} which applies a
 * custom font by calling {@link #setTypeface(android.graphics.Typeface)}.
 * The font is specified in XML layout file through custom attribute
 */
@SuppressWarnings("deprecation")
public class TextInputLayout extends com.google.android.material.textfield.TextInputLayout {

    public TextInputLayout(Context context) {
        super(context);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        parseAttributes(context, attrs);
    }

    public TextInputLayout(Context context, AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.fontView);
        // A missing attribute yields index 0, so the typeface for index 0 is applied when the
        // attribute is absent.
        int typefaceIndex = a.getInt(ResourceIds.fontViewFont, 0);
        a.recycle();

        setTypeface(TypefaceCache.getTypeface(context, typefaceIndex));
    }
}
