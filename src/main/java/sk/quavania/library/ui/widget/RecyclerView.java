/*
 * RecyclerView with helpers that add transparent spacing between items, plus an optional fade-in
 * of children. When the fade-in is enabled, every layout pass restarts a staggered slide-and-fade
 * animation on each child. Touches are swallowed until a delayed callback marks the list as
 * scrollable. onLayout, animate and dispatchTouchEvent share the two flags.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yqritc.recyclerview.flexibledivider.HorizontalDividerItemDecoration;
import com.yqritc.recyclerview.flexibledivider.VerticalDividerItemDecoration;

import sk.quavania.library.utils.DateFormatUtils;

@SuppressWarnings("unused")
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    private boolean simpleFadeInAnimationEnabled;

    /**
     * Starts false and is only ever set to true, by the callback posted in onLayout. Once set, it
     * stays true for the life of the view.
     */
    private boolean mScrollable;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHorizontalSpace(int horizontalSpaceInDp) {
        // Builds a divider with color 0, which is fully transparent ARGB, so only its size shows
        // as space between items. The size is the dp value passed through DateFormatUtils.dpToPx.
        ItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(getContext())
            .size(DateFormatUtils.dpToPx(getContext(), horizontalSpaceInDp))
            .color(0)
            .build();

        addItemDecoration(decoration);
    }

    public void addVerticalSpace(int verticalSpaceInDp) {
        ItemDecoration decoration = new VerticalDividerItemDecoration.Builder(getContext())
            .size(DateFormatUtils.dpToPx(getContext(), verticalSpaceInDp))
            .color(0)
            .build();

        addItemDecoration(decoration);
    }

    private void animate(final View view, int pos) {
        // Cancels any running animation, so a new layout pass restarts from the offset state
        // instead of stacking animations.
        view.animate().cancel();

        view.setTranslationY(100);
        view.setAlpha(0.f);

        // Staggers the start by 100 ms per position. For example, the child at position 3 starts
        // after 300 ms and, with the 300 ms duration, ends at 600 ms.
        final int DEFAULT_DELAY = pos * 100;

        view.animate().alpha(1.f).translationY(0).setDuration(300).setStartDelay(DEFAULT_DELAY);
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        if (simpleFadeInAnimationEnabled) {
            // touches are consumed until the fade-in animation of all children has finished
            return !mScrollable || super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (simpleFadeInAnimationEnabled) {
            for (int i = 0; i < getChildCount(); i++) {
                final View view = getChildAt(i);
                animate(view, i);

                // Only the last child posts the callback, with a delay of i*100 ms. With 5
                // children, i is 4, so touches pass through after 400 ms, which is when the last
                // child's animation starts.
                if (i == getChildCount() - 1) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScrollable = true;
                        }
                    }, i * 100);
                }
            }
        }
    }

    /**
     * Takes effect on the next layout pass. Touches are held back only while the scrollable flag
     * is still false.
     */
    public void setSimpleFadeInAnimationEnabled(boolean simpleFadeInAnimationEnabled) {
        this.simpleFadeInAnimationEnabled = simpleFadeInAnimationEnabled;
    }
}
