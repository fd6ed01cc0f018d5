/*
 * Image view that shows a hexagon background tinted by pressed and selected state, and can also
 * tint its own image. The constructor reads two color state lists from XML, tints the image the
 * superclass already loaded, and then builds the background. setColor and setDoNotUseShadow
 * rebuild that background from the current fields, so both fields feed every rebuild. When no
 * background color list is set, no background is built.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.DrawableCompat;

import sk.quavania.library.DrawableIds;
import sk.quavania.library.ResourceIds;

/**
 * "Button" that draws set hexagon on press
 */
public class HexagonButton extends ImageView {

    /**
     * Colors for the hexagon background. When this is null, initDrawable leaves the background
     * untouched, and that includes a call to setColor(null).
     */
    private ColorStateList backgroundColorStateList;
    private ColorStateList drawableColorStateList;

    /**
     * Chooses between the shadowed and the shadowless hexagon drawable. It defaults to false, so
     * the shadowed one is used unless changed.
     */
    private boolean doNotUseShadow;

    public HexagonButton(Context context) {
        this(context, null, 0);
    }

    public HexagonButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexagonButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must run first, because both later steps read the fields it fills. The shorter
        // constructors pass null attributes, so the fields then stay null.
        parseAttributes(context, attrs);
        // Relies on the image the superclass loaded from XML, so images set later through
        // setImageDrawable are not tinted.
        tintImageDrawable();
        initDrawable();
    }

    private void initDrawable() {
        if (backgroundColorStateList != null) {
            Drawable drawable;
            if (doNotUseShadow) {
                drawable = getResources().getDrawable(DrawableIds.hexagonButtonNoShadow);
            } else {
                drawable = getResources().getDrawable(DrawableIds.hexagonButtonShadow);
            }
            // Gives this drawable instance its own state, so filters applied to it do not reach
            // other drawables loaded from the same resource.
            drawable.mutate();
            FilterableStateListDrawable drawableSelector = new FilterableStateListDrawable();

            // Each lookup falls back to -1, which as an ARGB int is opaque white, so a MULTIPLY
            // filter with it leaves the hexagon's colors unchanged. This lookup resolves the
            // pressed color.
            int normal = backgroundColorStateList.getColorForState(new int[] {
                    android.R.attr.state_pressed
            }, -1);

            int selected = backgroundColorStateList.getColorForState(new int[] {
                    android.R.attr.state_selected
            }, -1);

            // Empty state set: this resolves the list's default color, which is used for the
            // fallback entry below.
            int pressed = backgroundColorStateList.getColorForState(new int[] { },
                -1);

            drawableSelector.addState(new int[] { android.R.attr.state_pressed },
                drawable, new PorterDuffColorFilter(normal, PorterDuff.Mode.MULTIPLY));

            drawableSelector.addState(new int[] { android.R.attr.state_selected },
                drawable, new PorterDuffColorFilter(selected, PorterDuff.Mode.MULTIPLY));

            // The empty state set matches every state, so this entry is the fallback after the
            // pressed and selected entries.
            drawableSelector.addState(new int[] { }, drawable,
                new PorterDuffColorFilter(pressed, PorterDuff.Mode.MULTIPLY));

            // setBackground exists from API 16, and older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                setBackground(drawableSelector);
            } else {
                setBackgroundDrawable(drawableSelector);
            }
        }
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.hexagonButton);
        drawableColorStateList = a.getColorStateList(ResourceIds.hexagonButtonDrawableColor);
        backgroundColorStateList = a.getColorStateList(ResourceIds.hexagonButtonColor);
        a.recycle();
    }

    private void tintImageDrawable() {
        if (drawableColorStateList != null && getDrawable() != null) {
            Drawable drawable = DrawableCompat.wrap(getDrawable());
            DrawableCompat.setTintList(drawable, drawableColorStateList);

            setImageDrawable(drawable);
        }
    }

    public void setColor(ColorStateList color) {
        this.backgroundColorStateList = color;
        initDrawable();
        invalidate();
    }

    public void setDoNotUseShadow(boolean doNotUseShadow) {
        this.doNotUseShadow = doNotUseShadow;
        initDrawable();
        invalidate();
    }
}
