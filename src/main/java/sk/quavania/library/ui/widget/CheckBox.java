/*
 * Checkbox whose typeface comes from TypefaceCache, using a style integer read from attributes
 * that defaults to 0; every constructor ends in parseAttributes.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import sk.quavania.library.ResourceIds;
import sk.quavania.library.font.TypefaceCache;

public class CheckBox extends AppCompatCheckBox {

    /**
     * Delegates to the two-argument constructor with null attributes, so the default typeface
     * style 0 is applied even from code.
     */
    public CheckBox(Context context) {
        this(context, null);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        final TypedArray primaryTypedArray = context.obtainStyledAttributes(attrs,
                ResourceIds.ATTR_SET_N);
        // The TypedArray is recycled as soon as the integer is read, before the typeface is set.
        final int typefaceStyle = primaryTypedArray.getInt(
                ResourceIds.FLAG_LOWER_P, 0);
        primaryTypedArray.recycle();

        setTypeface(TypefaceCache.getTypeface(context, typefaceStyle));
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

}
