/*
 * Card view that, when a background colour list attribute is present, replaces its background with
 * a FilterableStateListDrawable holding the original background three times, each with a multiply
 * colour filter, for the pressed, selected and default states. The attribute is read in the
 * constructor and the drawable is built straight after, so only colours given at inflation are
 * used.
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

import sk.quavania.library.ResourceIds;

/**
 * Customized card view whose background drawable can have own state lists for
 * all states.
 */
public class CardView extends androidx.cardview.widget.CardView {

    private ColorStateList backgroundColorStateList;

    public CardView(Context context) {
        this(context, null, 0);
    }

    private void initDrawable() {
        if (backgroundColorStateList != null) {

            Drawable backgroundDrawable = getBackground();
            FilterableStateListDrawable stateListDrawable = new FilterableStateListDrawable();

            // -1 is the fallback used when no entry in the list matches; as an ARGB int it is
            // opaque white, and multiplying by white leaves the background unchanged.
            int backgroundPressed = backgroundColorStateList.getColorForState(
                    new int[]{android.R.attr.state_pressed}, -1);
            int backgroundSelected = backgroundColorStateList.getColorForState(
                    new int[]{android.R.attr.state_selected}, -1);
            int backgroundNormal = backgroundColorStateList.getColorForState(
                    new int[]{}, -1);

            // All three entries share the same background instance and differ only by filter
            // colour. The empty state set matches any state and is added last, after the specific
            // ones.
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

            // setBackground exists from API 16 on; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(stateListDrawable);
            } else {
                setBackgroundDrawable(stateListDrawable);
            }
        }
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                ResourceIds.ATTR_SET_N);

        backgroundColorStateList = a
                .getColorStateList(ResourceIds.FLAG_C);

        a.recycle();
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);

        parseAttributes(context, attrs);
        initDrawable();
    }

}
