/*
 * Shows one tab view per pager page in a horizontally scrolling strip and keeps the tab selection
 * in step with the pager. setViewPager must come first. It registers the indicator as the pager's
 * page-change listener and builds the tabs from the adapter's getIndicatorView, and both
 * setCurrentItem and notifyDataSetChanged read the bound pager. Tab clicks and page changes both
 * go through setCurrentItem, which flags the matching tab and posts a scroll that centres it. Page
 * events are also passed on to an optional listener.
 */
package sk.quavania.library.ui.ViewPagerIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TabPagerIndicator extends HorizontalScrollView implements PageIndicator {

    public interface OnTabReselectedListener {

        void onTabReselected(int position);

        void onTabSelected(int position);
    }

    /**
     * Each tag holds the page index set in notifyDataSetChanged. The current item is read before
     * switching, so a click on the tab already shown also counts as a reselection, while
     * onTabSelected fires on every click.
     */
    private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            final int oldSelected = mViewPager.getCurrentItem();
            final int newSelected = (Integer)view.getTag();
            mViewPager.setCurrentItem(newSelected, false);
            setCurrentItem(newSelected);

            if (mTabReselectedListener != null) {
                mTabReselectedListener.onTabSelected(newSelected);
                if (oldSelected == newSelected) {
                    mTabReselectedListener.onTabReselected(newSelected);
                }
            }
        }
    };

    private sk.quavania.library.ui.widget.ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private LinearLayout   mTabLayout;
    /**
     * Pending centring scroll, or null once it has run; kept so a newer selection can cancel it
     * and attaching can repost it.
     */
    private Runnable       mTabSelector;
    private int mSelectedTabIndex;
    private OnTabReselectedListener mTabReselectedListener;

    public TabPagerIndicator(Context context, AttributeSet attrs){
        super(context, attrs);

        // Stretches the strip to at least the view's width so weighted tabs can share spare space.
        // The strip's wrapped width still lets it grow past the view and scroll.
        setFillViewport(true);

        setHorizontalScrollBarEnabled(false);

        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTabLayout.setGravity(Gravity.CENTER);

        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Cancels any pending centring so only the latest selection scrolls, then posts the scroll so
     * the tab's edge and widths are read after layout. Example: left 300, tab 100 wide, view 400
     * wide gives 300 - (400 - 100) / 2 = 150, which centres the tab.
     */
    private void animateToTab(final int position){
        final View tabView = mTabLayout.getChildAt(position);
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = new Runnable() {
            public void run() {
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                mTabSelector = null;
            }
        };
        post(mTabSelector);
    }


    /**
     * Rebuilds every tab from the adapter. Each view must already carry LinearLayout layout
     * params, since they are cast and reused when the view is added.
     */
    public void notifyDataSetChanged(){
        mTabLayout.removeAllViews();

        PagerAdapter pagerAdapter = mViewPager.getAdapter();
        PagerAdapterInterface pagerAdapterInterface;
        if(pagerAdapter instanceof PagerAdapterInterface) {
            pagerAdapterInterface = (PagerAdapterInterface) pagerAdapter;
        } else{
            pagerAdapterInterface = null;
        }
        final int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View tabView = pagerAdapterInterface.getIndicatorView(mTabLayout, i);
            tabView.setTag(Integer.valueOf(i));
            tabView.setOnClickListener(mTabClickListener);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            // Tabs that wrap their width get weight 1 and share the leftover space equally; tabs
            // with a set width keep it.
            if (params.width == LayoutParams.WRAP_CONTENT) {
                params.weight = 1;
            } else {
                params.weight = 0;
            }
            mTabLayout.addView(tabView, params);
        }

        // Keeps the selection inside the new page range, e.g. index 5 with 3 pages becomes 2.
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = count - 1;
        }
        setCurrentItem(mSelectedTabIndex);
        requestLayout();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTabSelector != null) {
            post(mTabSelector);
        }
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    /**
     * Throws until a pager is bound. Otherwise it selects item on the pager and flags only that
     * tab, which is then centred.
     */
    public void setCurrentItem(int item){

        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);

        final int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = mTabLayout.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                animateToTab(item);
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener){
        mListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mTabReselectedListener = listener;
    }


    /**
     * Rebinding the same pager does nothing. The old pager loses this listener, and the new one
     * must already have an adapter. The pager is stored before the rebuild because
     * notifyDataSetChanged reads it.
     */
    public void setViewPager(sk.quavania.library.ui.widget.ViewPager view){
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        mViewPager = view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setViewPager(sk.quavania.library.ui.widget.ViewPager view, int initialPosition){
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

}
