/*
 * Image button drawn as a fixed-size circle. Attributes give a tint list for the icon, a colour
 * list for the circle and a size code. The constructor tints the icon and, when a circle colour is
 * given, builds a state-list background from the circle drawable with a multiply filter for each
 * state. setColor replaces the colour list later and rebuilds that background.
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

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.graphics.drawable.DrawableCompat;

import sk.quavania.library.DrawableIds;
import sk.quavania.library.LayoutRes;
import sk.quavania.library.ResourceIds;
import sk.quavania.library.utils.DateFormatUtils;

/**
 * Button which is shaped like a circle and can have own different states.
 */
public class CircleButton extends AppCompatImageButton {

    /**
     * initDrawable throws when it is null, on setColor(null); construction skips the background then.
     */
    private ColorStateList backgroundColorStateList;
    /**
     * Tint for the image; it is applied once, in the constructor.
     */
    private ColorStateList drawableColorStateList;
    /**
     * Size code from attributes: 1, 2 and 3 select 40, 64 and 32 dp, and any other value,
     * including the default 0, selects 48 dp.
     */
    int size;

    public CircleButton(Context context) {
        this(context, null);
    }

    /**
     * Converts the chosen dp size through DateFormatUtils.dpToPx; the result does not depend on
     * the measure specs.
     */
    private int getSizeInPixels() {
        int res;
        if (size == 2) {
            res = DateFormatUtils.dpToPx(getContext(), 64);
        } else if (size == 1) {
            res = DateFormatUtils.dpToPx(getContext(), 40);
        } else if (size == 3) {
            res = DateFormatUtils.dpToPx(getContext(), 32);
        } else {
            res = DateFormatUtils.dpToPx(getContext(), 48);

        }
        return res;
    }

    private void initDrawable() {

        if (backgroundColorStateList == null) {
            throw new IllegalStateException(
                    "HexagonButton has no `backgroundColor` set");
        }
        Drawable backgroundDrawable = getResources().getDrawable(DrawableIds.circleBackground);
        // mutate gives this instance its own state, so filters applied through it do not reach
        // other users of the same drawable resource.
        backgroundDrawable.mutate();
        FilterableStateListDrawable stateListDrawable = new FilterableStateListDrawable();

        // -1, opaque white, is used when the list has no match for the state, which leaves the
        // circle unfiltered under MULTIPLY.
        int backgroundPressed = backgroundColorStateList.getColorForState(
                new int[]{android.R.attr.state_pressed}, -1);
        int backgroundSelected = backgroundColorStateList.getColorForState(
                new int[]{android.R.attr.state_selected}, -1);
        int backgroundNormal = backgroundColorStateList.getColorForState(new int[]{}, -1);

        // The empty state set is added after the pressed and selected ones; all three entries
        // share one mutated drawable.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                backgroundDrawable, new PorterDuffColorFilter(
                        backgroundPressed, PorterDuff.Mode.MULTIPLY));
        stateListDrawable.addState(
                new int[]{android.R.attr.state_selected}, backgroundDrawable,
                new PorterDuffColorFilter(backgroundSelected,
                        PorterDuff.Mode.MULTIPLY));
        stateListDrawable.addState(new int[]{}, backgroundDrawable,
                new PorterDuffColorFilter(backgroundNormal,
                        PorterDuff.Mode.MULTIPLY));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(stateListDrawable);
        } else {
            setBackgroundDrawable(stateListDrawable);
        }
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                ResourceIds.ATTR_SET_D);
        drawableColorStateList = a.getColorStateList(ResourceIds.FLAG_LOWER_F);
        backgroundColorStateList = a
                .getColorStateList(ResourceIds.FLAG_LOWER_E);
        size = a.getInt(ResourceIds.FLAG_LOWER_G, 0);

        a.recycle();
    }

    private void tintCircleDrawable() {
        if (drawableColorStateList != null && getDrawable() != null) {
            // The wrapped drawable is set back as the image, because the tint only shows once the
            // wrapper is the displayed drawable.
            Drawable drawable = DrawableCompat.wrap(getDrawable());
            DrawableCompat.setTintList(drawable, drawableColorStateList);
            setImageDrawable(drawable);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeInPx = getSizeInPixels();
        // Always square at the size code's dimension, whatever the parent offers.
        setMeasuredDimension(sizeInPx, sizeInPx);
    }

    /**
     * Sets the background color state list and rebuilds the background.
     */
    public void setColor(ColorStateList colorStateList) {
        this.backgroundColorStateList = colorStateList;
        initDrawable();
        // invalidate requests a redraw with the new background.
        invalidate();
    }

    public CircleButton(Context context, AttributeSet attrs) {
        // Uses LayoutRes.circleButtonStyle as the default style attribute, so the theme can supply
        // the colours and the size.
        this(context, attrs, LayoutRes.circleButtonStyle);
    }

    public CircleButton(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);

        parseAttributes(context, attrs);
        tintCircleDrawable();
        // The colours come only through the literal attribute ids of ResourceIds.ATTR_SET_D, which
        // this build's resources cannot hold: without one the button keeps its plain background.
        if (backgroundColorStateList != null) {
            initDrawable();
        }
    }

}
