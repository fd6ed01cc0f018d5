package sk.quavania.library.ui.ViewPagerIndicator;

import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter that makes the tab views of TabPagerIndicator. Their layout params must be
 * LinearLayout.LayoutParams.
 */
public interface PagerAdapterInterface {
    View getIndicatorView(ViewGroup parent, int position);
}
