/*
 * Measures a grid whose RecyclerView wraps its content, by measuring real item views instead of
 * relying on the default grid measurement. onMeasure hands fully exact specs to GridLayoutManager.
 * Otherwise it seeds a two-slot size cache, measures one child per row through measureChildInto,
 * and sums the heights until the rows end or the height limit is reached, then clamps the result
 * to the specs. Before and after each child measurement, markInsetsDirty sets the child layout
 * params' private mInsetsDirty flag by reflection so its decoration insets are taken fresh. Any
 * reflection failure turns that step off for every instance.
 */
package sk.quavania.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import java.lang.reflect.Field;

public class WrapGridLayoutManager extends GridLayoutManager {

    /**
     * Static, so the first failed reflection attempt disables it for all instances for the rest of
     * the process.
     */
    private static boolean reflectionEnabled = true;
    private static Field insetsDirtyField;

    /**
     * Holds width and height of the last measured child, and the row size used when a child cannot
     * be fetched; all zeros means not yet seeded.
     */
    private final int[] childSizeCache = new int[2];
    private final Rect decorInsets = new Rect();
    private final RecyclerView recyclerView;

    private int defaultChildSize = 100;
    private int expandMode = 0;
    /**
     * Taken from the constructor's span count only; setSpanCount is not overridden here, so later
     * calls to it do not update this value.
     */
    private int columnCount;
    private boolean layoutStopped;

    public WrapGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        columnCount = spanCount;
        recyclerView = null;
    }

    /**
     * Seeds the cache only while both slots are 0, that is, before the first measurement or after
     * setOrientation reset it. A vertical grid 1000 px wide starts as {1000, 100}; a horizontal
     * one 600 px tall starts as {100, 600}.
     */
    private void cacheMeasuredSize(int widthSpec, int heightSpec, boolean vertical) {
        if (childSizeCache[0] == 0 && childSizeCache[1] == 0) {
            if (vertical) {
                childSizeCache[0] = widthSpec;
                childSizeCache[1] = defaultChildSize;
            } else {
                childSizeCache[0] = defaultChildSize;
                childSizeCache[1] = heightSpec;
            }
        }
    }

    private void skipPosition(int position) {
    }

    // Marks the child's cached decoration insets as dirty via reflection
    private static void markInsetsDirty(RecyclerView.LayoutParams layoutParams) {
        if (!reflectionEnabled) {
            return;
        }
        try {
            if (insetsDirtyField == null) {
                insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                insetsDirtyField.setAccessible(true);
            }
            insetsDirtyField.set(layoutParams, true);
        } catch (NoSuchFieldException | IllegalAccessException exception) {
            disableReflection();
        }
    }

    /**
     * A zero-size UNSPECIFIED spec lets the child take whatever extent it wants along that axis.
     */
    public static int unspecifiedSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Writes into output the child's decorated measured size plus its margins. If the recycler has
     * no view for the position, it returns with output untouched, so the caller keeps the previous
     * row's size or the seed.
     */
    private void measureChildInto(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] output) {
        View child;
        try {
            child = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException exception) {
            return;
        }

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        int paddingW = getPaddingLeft() + getPaddingRight();
        int paddingH = getPaddingTop() + getPaddingBottom();
        int marginW = layoutParams.leftMargin + layoutParams.rightMargin;
        int marginH = layoutParams.topMargin + layoutParams.bottomMargin;

        // Marked before calculateItemDecorationsForChild so the insets used for this measurement
        // are freshly computed.
        markInsetsDirty(layoutParams);
        calculateItemDecorationsForChild(child, decorInsets);
        int decorW = getRightDecorationWidth(child) + getLeftDecorationWidth(child);
        int decorH = getTopDecorationHeight(child) + getBottomDecorationHeight(child);
        // Padding, margins and decoration are passed as already-used space, so the child spec
        // leaves room for them.
        child.measure(
                RecyclerView.LayoutManager.getChildMeasureSpec(widthSpec, paddingW + marginW + decorW, layoutParams.width, canScrollHorizontally()),
                RecyclerView.LayoutManager.getChildMeasureSpec(heightSpec, paddingH + marginH + decorH, layoutParams.height, canScrollVertically()));

        output[0] = getDecoratedMeasuredWidth(child) + layoutParams.leftMargin + layoutParams.rightMargin;
        output[1] = getDecoratedMeasuredHeight(child) + layoutParams.bottomMargin + layoutParams.topMargin;

        // Marked again after measuring so the next regular layout pass recomputes the insets
        // rather than reusing these ones.
        markInsetsDirty(layoutParams);
        // The child was only fetched for measuring, so it goes straight back to the recycler.
        recycler.recycleView(child);
    }

    private static void disableReflection() {
        reflectionEnabled = false;
    }

    @Override
    public void setOrientation(int orientation) {
        // The null check is needed because the superclass constructor calls setOrientation before
        // this class's field initializers have run. On a real orientation change the cache is
        // cleared so it is reseeded for the new axis.
        if (childSizeCache != null && getOrientation() != orientation) {
            childSizeCache[0] = 0;
            childSizeCache[1] = 0;
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        boolean hasWidthLimit = widthMode != View.MeasureSpec.UNSPECIFIED;
        boolean hasHeightLimit = heightMode != View.MeasureSpec.UNSPECIFIED;
        boolean exactWidth = widthMode == View.MeasureSpec.EXACTLY;
        boolean exactHeight = heightMode == View.MeasureSpec.EXACTLY;
        int unspecifiedSpec = unspecifiedSpec();

        // With both dimensions fixed there is nothing to wrap, so the normal grid measurement is
        // used.
        if (exactWidth && exactHeight) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        // 1 is RecyclerView's VERTICAL orientation.
        boolean vertical = getOrientation() == 1;
        cacheMeasuredSize(widthSize, heightSize, vertical);
        // Empties the recycler's scrap so each child measured below is fetched afresh.
        recycler.clear();

        int itemCount = state.getItemCount();
        getItemCount();

        int measuredWidth = 0;
        int measuredHeight = 0;
        // Rounds up so a partly filled last row still counts: 7 items in 3 columns give 3 rows.
        int rowCount = (int) Math.ceil((double) itemCount / columnCount);

        for (int position = 0; position < rowCount; ++position) {
            if (!layoutStopped) {
                if (position < itemCount) {
                    // In a vertical grid the child is offered one column's share of the inner
                    // width plus the padding: 1000 px wide, 20 px padding per side and 3 columns
                    // give 960 / 3 + 40 = 360.
                    int childWidth = vertical
                            ? (widthSize - getPaddingLeft() - getPaddingRight()) / columnCount + getPaddingLeft() + getPaddingRight()
                            : widthSize;
                    measureChildInto(recycler, position, childWidth, unspecifiedSpec, childSizeCache);
                } else {
                    skipPosition(position);
                }
            }
            // Each row adds one child's height. The width comes from the first row only, spread
            // over all columns in vertical mode.
            measuredHeight += childSizeCache[1];
            if (position == 0) {
                measuredWidth = vertical ? childSizeCache[0] * columnCount : childSizeCache[0];
            }
            // Stops once the rows fill an AT_MOST or EXACTLY height. With 200 px rows and a 500 px
            // limit the sums are 200, 400, 600, so the loop ends on the third row and the height
            // is later clamped to 500.
            if (hasHeightLimit && measuredHeight >= heightSize) {
                break;
            }
        }

        int layoutWidth;
        if (exactWidth) {
            layoutWidth = widthSize;
        } else {
            // The wrapped width is the content plus padding, capped by any limit: 3 columns of 300
            // px with no padding under an AT_MOST 1000 spec give 900.
            layoutWidth = measuredWidth + getPaddingLeft() + getPaddingRight();
            if (hasWidthLimit) {
                layoutWidth = Math.min(layoutWidth, widthSize);
            }
        }

        int layoutHeight;
        if (exactHeight) {
            layoutHeight = heightSize;
        } else {
            layoutHeight = measuredHeight + getPaddingTop() + getPaddingBottom();
            if (hasHeightLimit) {
                layoutHeight = Math.min(layoutHeight, heightSize);
            }
        }

        setMeasuredDimension(layoutWidth, layoutHeight);

        if (recyclerView != null && expandMode == 1) {
            boolean filled = vertical ? hasHeightLimit && layoutHeight >= heightSize : hasWidthLimit && layoutWidth >= widthSize;
            ViewCompat.setOverScrollMode(recyclerView, filled ? 0 : 2);
        }
    }
}
