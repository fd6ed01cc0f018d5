/*
 * Keeps one colour filter per state, indexed in the order the states are added. Whenever a state's
 * drawable is selected, it applies that state's filter.
 */
package sk.quavania.library.ui.widget;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

/**
 * A StateListDrawable whose states each carry a colour filter, applied to the drawable shown for
 * that state.
 */
public class FilterableStateListDrawable extends StateListDrawable {
    private final SparseArray<ColorFilter> filters = new SparseArray<>();
    private int stateCount;

    public void addState(int[] stateSet, Drawable drawable, ColorFilter filter) {
        // The counter gives each filter the same index that super.addState gives its drawable.
        // States added through the two-argument addState would break that alignment.
        filters.put(stateCount++, filter);
        super.addState(stateSet, drawable);
    }

    @Override
    public boolean selectDrawable(int index) {
        boolean changed = super.selectDrawable(index);
        Drawable current = getCurrent();
        // A missing index (for example -1, meaning no drawable) makes SparseArray.get return null,
        // which clears the filter.
        if (current != null)
            current.setColorFilter(filters.get(index));
        return changed;
    }
}
