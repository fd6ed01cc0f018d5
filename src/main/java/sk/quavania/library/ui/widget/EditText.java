/*
 * Edit text with a cached typeface from a style attribute, plus two helpers that bring it into
 * focus. focus waits 100 ms, then toggles the soft keyboard and requests focus; focusOnView
 * requests focus directly when the view is focusable, and otherwise first scrolls the nearest
 * ScrollView ancestor to it.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatEditText;

import sk.quavania.library.ResourceIds;
import sk.quavania.library.font.TypefaceCache;

public class EditText extends AppCompatEditText {

    /**
     * This constructor does not call parseAttributes, so no custom typeface is set.
     */
    public EditText(Context context) {
        super(context);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        final TypedArray primaryTypedArray = context.obtainStyledAttributes(attrs,
                ResourceIds.ATTR_SET_N);
        final int typefaceStyle = primaryTypedArray.getInt(
                ResourceIds.FLAG_LOWER_P, 0);
        primaryTypedArray.recycle();

        setTypeface(TypefaceCache.getTypeface(context, typefaceStyle));
    }


    public void focus() {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // toggleSoftInputFromWindow flips the keyboard state, so if the keyboard is
                // already showing, this call hides it.
                inputManager.toggleSoftInputFromWindow(
                        getApplicationWindowToken(),
                        InputMethodManager.SHOW_FORCED, 0);
                requestFocus();
            }
        }, 100);
    }

    public final void focusOnView() {
        if (isFocusable()) {
            requestFocus();
            return;
        }
        // Posted so that the parent walk runs later on the calling thread's looper rather than
        // inside this call.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                View view_Parent = (View) getParent();
                int offset = 0;
                // Sums the tops of each ancestor below the ScrollView; if the root is reached
                // without finding a ScrollView, focus is requested without scrolling.
                while (!(view_Parent instanceof ScrollView)) {
                    if (view_Parent.getParent() instanceof View) {
                        offset += view_Parent.getTop();
                        view_Parent = (View) view_Parent.getParent();
                    } else {
                        requestFocus();
                        return;
                    }
                }

                // Example: a top of 40 inside a layout at top 200 in the ScrollView gives an
                // offset of 240, the y to scroll to.
                offset += getTop(); // now offset is y of searched view. x is
                // ignored.
                ScrollView scroll_Parent = (ScrollView) view_Parent;

                scroll_Parent.smoothScrollTo(0, offset);
                requestFocus();
            }
        });

    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

}
