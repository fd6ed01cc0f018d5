/*
 * Button that applies a cached typeface chosen by a style attribute and tints its compound
 * drawables with an attribute colour list, falling back to its text colours. Only the constructors
 * that receive attributes do this; the context-only constructor keeps the defaults.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;

import sk.quavania.library.ResourceIds;
import sk.quavania.library.font.TypefaceCache;

public class Button extends AppCompatButton {

    public Button(Context context) {
        super(context);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        final TypedArray primaryTypedArray = context.obtainStyledAttributes(attrs,
                ResourceIds.ATTR_SET_N);
        final int typefaceStyle = primaryTypedArray.getInt(
                ResourceIds.FLAG_LOWER_O, 0);
        // Recycled before the second obtainStyledAttributes call; each TypedArray is released once
        // it has been read.
        primaryTypedArray.recycle();

        setTypeface(TypefaceCache.getTypeface(context, typefaceStyle));

        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                ResourceIds.ATTR_SET_A);

        ColorStateList outlineTextColor = typedArray
                .getColorStateList(ResourceIds.FLAG_LOWER_B);
        // Without the attribute, the drawables follow the button's text colour states.
        if (outlineTextColor == null) {
            outlineTextColor = getTextColors();
        }

        typedArray.recycle();

        if (outlineTextColor != null && getCompoundDrawables() != null) {
            // The compound drawables are taken as they are at construction, so drawables set later
            // are not tinted here.
            Drawable[] drawables = getCompoundDrawables();
            for (Drawable d : drawables) {
                if (d != null) {
                    // From Lollipop on, the drawable is tinted directly; older versions go through
                    // DrawableCompat.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        d.setTintList(outlineTextColor);
                    } else {
                        d = DrawableCompat.wrap(d);
                        DrawableCompat.setTintList(d, outlineTextColor);
                    }
                }
            }
        }

    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

}
