/*
 * Indeterminate progress bar whose spinner can be tinted by a single color attribute. Every
 * constructor switches on indeterminate mode. The two that receive XML attributes then read the
 * color and apply it to the indeterminate drawable, using a wrapped-drawable tint below API 21 and
 * a color filter from API 21.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.graphics.drawable.DrawableCompat;

import sk.quavania.library.ResourceIds;

/**
 * Simple progress bar in {@code indeterminate} mode, which can be
 * tinted using a color attribute
 */
public class ProgressBarIndeterminate extends ProgressBar {

    public ProgressBarIndeterminate(Context context) {
        // This constructor has no attributes, so no tint is applied.
        super(context);
        setIndeterminate(true);
    }

    public ProgressBarIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);

        parseAttributes(context, attrs);
    }

    /**
     * @see ProgressBar#ProgressBar(Context, AttributeSet, int)
     */
    public ProgressBarIndeterminate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIndeterminate(true);

        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.progressBarIndeterminate);
        // 0 also serves as "no color given", so a fully transparent tint cannot be requested
        // through the attribute.
        final int EMPTY_COLOR = 0;

        int tintColor = a.getColor(ResourceIds.progressBarIndeterminateTintColor, EMPTY_COLOR);
        a.recycle();

        if (tintColor != EMPTY_COLOR) {
            // below API 21 tint through a wrapped drawable, otherwise use a color filter
            if (Build.VERSION.SDK_INT < 21) {
                // The tint is set on the wrapper, and the drawable set back afterwards is the one
                // that unwrap returns.
                Drawable drawable = DrawableCompat.wrap(getIndeterminateDrawable());
                DrawableCompat.setTint(drawable, tintColor);

                setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
            } else {
                // SRC_IN keeps the drawable's alpha and replaces its color with the tint, so the
                // spinner keeps its shape while its visible pixels take the color.
                getIndeterminateDrawable()
                    .setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
