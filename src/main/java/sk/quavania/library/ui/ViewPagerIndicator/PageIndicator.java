/*
 * Contract for a page indicator that takes pager page-change callbacks, binds to the library's
 * pager widget, rebuilds on data changes and forwards page events.
 */
package sk.quavania.library.ui.ViewPagerIndicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(sk.quavania.library.ui.widget.ViewPager viewPager);

    void setViewPager(sk.quavania.library.ui.widget.ViewPager viewPager, int initialPosition);

    void notifyDataSetChanged();

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
