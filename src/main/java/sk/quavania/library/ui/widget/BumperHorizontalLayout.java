/*
 * Lays out two children in a row: the content view (child 1) on the left at its wrapped width,
 * capped so the bumper still fits, and the bumper view (child 0) right after it, filling the
 * remaining width. onMeasure records the content width that onLayout then uses, so layout depends
 * on the measure pass before it.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class BumperHorizontalLayout extends ViewGroup {
    int bumperWidth;
    int contentWidth;

    public BumperHorizontalLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View bumperView = getChildAt(0);
        View contentView = getChildAt(1);

        contentView.layout(0, 0, contentWidth, getMeasuredHeight());
        bumperView.layout(contentWidth, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        if (getChildCount() != 2) {
            Log.e("BumperHorizontalLayout", "There must be exactly 2 children. Now there is " + getChildCount());
            return;
        }

        View bumperView = getChildAt(0);
        View contentView = getChildAt(1);

        // The bumper is measured at its natural width first. Example: width 300 and bumper 80;
        // content asking for 400 is capped at 220 and the bumper spans 220 to 300, while content
        // asking for 150 gets 150 and the bumper spans 150 to 300.
        bumperView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);

        bumperWidth = bumperView.getMeasuredWidth();
        contentView.measure(
                MeasureSpec.makeMeasureSpec(width - bumperWidth, MeasureSpec.AT_MOST),
                heightMeasureSpec);

        contentWidth = contentView.getMeasuredWidth();

        // Width is always the full spec size; height is that of the taller child.
        setMeasuredDimension(width, Math.max(bumperView.getMeasuredHeight(),
                contentView.getMeasuredHeight()));
    }

    public BumperHorizontalLayout(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public BumperHorizontalLayout(Context ctx, AttributeSet attrs, int def) {
        super(ctx, attrs, def);
    }
}
