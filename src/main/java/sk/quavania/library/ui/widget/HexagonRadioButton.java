/*
 * Radio button whose button drawable is a hexagon tinted by pressed and checked state, drawn over
 * a fixed hexagon background. The color list is read from the same attribute set as HexagonButton
 * and is required, because the constructor and setColor both rebuild the drawables and throw
 * without it. Typeface handling comes from this package's RadioButton superclass.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import sk.quavania.library.DrawableIds;
import sk.quavania.library.ResourceIds;

/**
 * Radio "button" that draws set hexagon on press
 */
public class HexagonRadioButton extends RadioButton {

    private ColorStateList colorStateList;

    public HexagonRadioButton(Context context) {
        this(context, null, 0);
    }

    public HexagonRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexagonRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        parseAttributes(context, attrs);
        initDrawable();
    }

    private void initDrawable() {
        // Thrown during inflation when the attribute is missing, and also by setColor(null).
        if (colorStateList == null) {
            throw new IllegalStateException("HexagonButton has no `hexagonColor` set");
        }

        Drawable drawable = getResources().getDrawable(DrawableIds.hexagonRadioButton);
        FilterableStateListDrawable drawableSelector = new FilterableStateListDrawable();

        // Resolves the pressed color. A missing entry falls back to -1, which is opaque white, and
        // a MULTIPLY filter with it leaves the drawable unchanged.
        int normal = colorStateList.getColorForState(new int[] {
                android.R.attr.state_pressed
        }, -1);

        // Uses checked rather than selected, because a radio button reports its on state as
        // checked.
        int selected = colorStateList.getColorForState(new int[] {
                android.R.attr.state_checked
        }, -1);

        int pressed = colorStateList.getColorForState(new int[] { }, -1);

        drawableSelector.addState(new int[] { android.R.attr.state_pressed },
                drawable, new PorterDuffColorFilter(normal, PorterDuff.Mode.MULTIPLY));

        drawableSelector.addState(new int[] { android.R.attr.state_checked },
                drawable, new PorterDuffColorFilter(selected, PorterDuff.Mode.MULTIPLY));

        drawableSelector.addState(new int[] { }, drawable,
                new PorterDuffColorFilter(pressed, PorterDuff.Mode.MULTIPLY));

        // The background is a fixed resource, and only the button drawable carries the state
        // tints.
        setBackgroundResource(DrawableIds.hexagonRadioBackground);
        setButtonDrawable(drawableSelector);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.hexagonButton);
        colorStateList = a.getColorStateList(ResourceIds.hexagonButtonColor);
        a.recycle();
    }

    public void setColor(ColorStateList color) {
        this.colorStateList = color;
        initDrawable();
        invalidate();
    }
}
