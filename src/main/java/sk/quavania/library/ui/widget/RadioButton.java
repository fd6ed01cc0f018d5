/*
 * Radio button that applies a typeface chosen by an integer XML attribute and resolved through
 * TypefaceCache. Only the two constructors that receive attributes set the typeface, and the
 * one-argument constructor keeps the default.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import sk.quavania.library.ResourceIds;
import sk.quavania.library.font.TypefaceCache;

/**
 * Subclass of {@link AppCompatRadioButton} which applies a custom font from a styled
 * attribute.
 */
public class RadioButton extends AppCompatRadioButton {

    public RadioButton(Context context) {
        super(context);
    }

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        parseAttributes(context, attrs);
    }

    public RadioButton(Context context, AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.fontView);
        // A missing attribute gives index 0, so the typeface for index 0 is applied whenever
        // attributes are parsed.
        int typefaceIndex = a.getInt(ResourceIds.fontViewFont, 0);
        a.recycle();

        setTypeface(TypefaceCache.getTypeface(context, typefaceIndex));
    }
}
