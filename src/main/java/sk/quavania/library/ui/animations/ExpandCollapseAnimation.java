/*
 * Static helpers that animate a view's layout height, either shrinking it and then hiding it, or
 * growing it from zero to its natural height, with an optional callback when each animation ends.
 * Both set the height on every frame and request layout, so surrounding views move along with it.
 */
package sk.quavania.library.ui.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public abstract class ExpandCollapseAnimation {


    public static void collapse(final View v, int duration){
        collapse(v, duration, null);
    }

    public static void expand(final View v, int duration){
        expand(v, duration, null);
    }

    public static void collapse(final View v, int duration, final CollapseListener listener){
        // Starts from the last measured height, so the view should already be laid out. Example:
        // 200 px at interpolated time 0.25 gives 200 - 50 = 150.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view is hidden instead of being set to height 0.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            // Tells the animation framework that the view's bounds change during the run.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(listener != null){
                    listener.onCollapseFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(a);
    }

    public static void expand(final View v, int duration, final ExpandListener listener) {
        final View parent = (View) v.getParent();
        // Measures the view at the parent's inner width with unbounded height to find its full
        // height; the second pass fixes the width to the first result. The parent must be a
        // laid-out View.
        v.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(),
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targtetHeight = v.getMeasuredHeight();

        // The height is zeroed before the view is made visible, so it does not appear at full size
        // for a frame.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Ends on WRAP_CONTENT rather than the measured number so the view can still
                // resize with its content; e.g. a 120 px target at time 0.5 is 60.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration);

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(listener != null){
                    listener.onExpandFinish();
                }
            }
        });

        v.startAnimation(a);
    }

    public interface CollapseListener{
        public void onCollapseFinish();
    }

    public interface ExpandListener{
        public void onExpandFinish();
    }
}
