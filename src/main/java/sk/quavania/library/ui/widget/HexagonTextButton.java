/*
 * Composite button that inflates a layout holding a background hexagon, a state-tinted foreground
 * hexagon and a text label, then configures them from XML attributes. The constructor's order
 * matters: attributes are read before inflation, child views are looked up after it, and only then
 * are the drawables, text color and text applied. setHexagonColor and setTextColor change the same
 * fields later and reapply them to the existing children. A hexagon color is required, and
 * construction throws without it.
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
import android.widget.RelativeLayout;

import sk.quavania.library.DrawableIds;
import sk.quavania.library.LayoutIds;
import sk.quavania.library.ResourceIds;
import sk.quavania.library.ViewIds;

/**
 * Button with hexagon background that draws set hexagon on press
 */
public class HexagonTextButton extends RelativeLayout {

    ColorStateList colorStateList;
    ColorStateList textColorStateList;
    /**
     * parseAttributes overwrites this with the text attribute, which is null when the attribute is
     * absent.
     */
    CharSequence text = "";
    TextView textView;
    ImageView backgroundView;
    ImageView foregroundView;

    public HexagonTextButton(Context context) {
        this(context, null, 0);
    }

    public HexagonTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexagonTextButton(Context context, AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);

        // Inflates into this view itself, so the layout's views become children that initViews can
        // find.
        inflate(context, LayoutIds.hexagonTextButton, this);


        // Needs the inflated layout, because init would reach null views if it ran earlier.
        initViews();
        init();
    }

    private void init() {
        initDrawable();
        if (textColorStateList != null) {
            textView.setTextColor(textColorStateList);
        }
        textView.setText(text);
    }

    private void initDrawable() {
        // Thrown during construction when the XML omits the color, and also by
        // setHexagonColor(null).
        if (colorStateList == null) {
            throw new IllegalStateException("HexagonTextButton has no `hexagonColor` set");
        }

        Drawable drawable = getResources().getDrawable(DrawableIds.hexagonTextButtonForeground);
        FilterableStateListDrawable drawableSelector = new FilterableStateListDrawable();

        // Each lookup falls back to -1, which is opaque white, so the MULTIPLY filter leaves the
        // drawable's own colors. This one resolves the pressed color.
        int normal = colorStateList.getColorForState(new int[] {
                android.R.attr.state_pressed
        }, -1);

        int selected = colorStateList.getColorForState(new int[] {
                android.R.attr.state_selected
        }, -1);

        int pressed = colorStateList.getColorForState(new int[] { }, -1);

        drawableSelector.addState(new int[] { android.R.attr.state_pressed },
                drawable, new PorterDuffColorFilter(normal, PorterDuff.Mode.MULTIPLY));

        drawableSelector.addState(new int[] { android.R.attr.state_selected },
                drawable, new PorterDuffColorFilter(selected, PorterDuff.Mode.MULTIPLY));

        // The empty state set matches every state, so this entry is the fallback after the pressed
        // and selected entries.
        drawableSelector.addState(new int[] { }, drawable,
                new PorterDuffColorFilter(pressed, PorterDuff.Mode.MULTIPLY));

        // The back view gets a plain hexagon, and only the foreground view carries the state
        // tints.
        backgroundView.setBackgroundResource(DrawableIds.hexagonTextButtonBackground);

        // setBackground exists from API 16, and older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            foregroundView.setBackground(drawableSelector);
        } else {
            foregroundView.setBackgroundDrawable(drawableSelector);
        }
    }

    private void initViews() {
        // The layout must give these ids this package's ImageView and TextView types, or the casts
        // throw ClassCastException.
        backgroundView = (ImageView) findViewById(ViewIds.hexagonBackground);
        foregroundView = (ImageView) findViewById(ViewIds.hexagonForeground);
        textView = (TextView) findViewById(ViewIds.hexagonText);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.hexagonTextButton);
        colorStateList = a.getColorStateList(ResourceIds.hexagonTextButtonColor);
        textColorStateList = a.getColorStateList(ResourceIds.hexagonTextButtonTextColor);
        text = a.getText(ResourceIds.hexagonTextButtonText);
        a.recycle();
    }

    public void setHexagonColor(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
        initDrawable();
        invalidate();
    }

    /**
     * Stores the list, applies it to the text view when set, and invalidates.
     */
    public void setTextColor(ColorStateList colorStateList) {
        this.textColorStateList = colorStateList;
        // A null list is stored, but the text view keeps its current color.
        if (colorStateList != null) {
            textView.setTextColor(colorStateList);
        }
        invalidate();
    }
}
