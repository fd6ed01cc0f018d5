/*
 * Shows performances in one RecyclerView, as a staggered grid or a vertical list depending on the
 * display mode stored in DisplayModePrefs when the views are built. The fragment hosts both
 * adapters: they read data through getPerformances and getColumnCount, and report taps to
 * onPerformanceClick, which opens the event detail at that performance's start time. Callers push
 * data with setPerformances, which notifies whichever adapters exist. A scroll listener shows a
 * shadow once the content leaves the top and limits pull-to-refresh to the top; a refresh is
 * passed to the optional RefreshListener.
 */
package sk.quavania.android.fragments.timeline;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import sk.quavania.android.R;
import sk.quavania.android.activities.EventDetailActivity;
import sk.quavania.android.app.AppBaseFragment;
import sk.quavania.android.purchase.entities.Event.EventCategory;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.ui.adapter.PerformanceGridAdapter;
import sk.quavania.android.ui.adapter.PerformanceGridAdapter.PerformanceGridHost;
import sk.quavania.android.ui.adapter.TimelineListAdapter;
import sk.quavania.android.ui.adapter.TimelineListAdapter.PerformanceListHost;
import sk.quavania.library.utils.DateFormatUtils;

public class TimelineListFragment extends AppBaseFragment  implements PerformanceListHost, PerformanceGridHost {

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Null until setPerformances is called; the stored list is the caller's own object, and the
     * adapters reach it through getPerformances.
     */
    private ArrayList<Performance> performances;
    private RefreshListener refreshListener;

    private void restoreState(Bundle savedInstanceState) {

    }

    RecyclerView recyclerView;
    View shadowView;
    TimelineListAdapter listAdapter;
    PerformanceGridAdapter gridAdapter;
    SwipeRefreshLayout refreshLayout;
    /**
     * Zero means not yet computed; getColumnCount caches its first non-zero result here.
     */
    private int columnCount;

    public TimelineListFragment() {

    }

    private void setupGridLayout() {
        gridAdapter = new PerformanceGridAdapter(this);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getColumnCount(), LinearLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager does not move items around to close gaps
        // between columns.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(gridAdapter);
    }

    private void setupListLayout() {
        listAdapter = new TimelineListAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listAdapter);
    }

    private void initViews() {
        setContentView(R.layout.timeline_timebox_fragment_main);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresher);
        shadowView = findViewById(R.id.shadow);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Latches to true on the first scroll event with a vertical delta and is never reset
            // for this listener.
            boolean scrolled;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int position;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    // findFirstVisibleItemPositions returns one position per span; only the first
                    // span's position is used.
                    position = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)[0];
                }
                else {
                    position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                }
                View currentView = layoutManager.findViewByPosition(position);

                // True only when item 0 is laid out and its top edge sits exactly at the padding,
                // meaning the list is fully scrolled up.
                final boolean isAtTop = currentView != null && currentView.getTop() == recyclerView.getPaddingTop() && position == 0;

                if (recyclerView.computeVerticalScrollOffset() != 0) {
                    shadowView.setVisibility(View.VISIBLE);
                } else {
                    shadowView.setVisibility(View.GONE);
                }

                if (!scrolled && dy != 0) {
                    scrolled = true;
                }

                // Before any vertical scroll, refresh stays enabled; afterwards it is enabled only
                // by a vertical scroll that ends at the top, and any other event, including a
                // purely horizontal one with dy 0, disables it.
                if (!scrolled) {
                    refreshLayout.setEnabled(true);
                } else if (isAtTop && dy != 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        // The layout is chosen each time initViews runs, so reloadViews applies a changed display
        // mode.
        if (DisplayModePrefs.getDisplayMode(getContext()) == DisplayModePrefs.DisplayMode.grid) {
            setupGridLayout();
        } else {
            setupListLayout();
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }

                // The spinner is stopped right after the listener returns, so it never waits for
                // whatever reload the listener starts.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public ArrayList<Performance> getPerformances() {
        return performances;
    }

    @Override
    public void onPerformanceClick(Performance performance) {
        int outId = performance.getEvent().getEventOutId();
        EventCategory eventCategory = getApp().getEventCategories().getEventCategoryForEvent(performance.getEvent());
        EventDetailActivity.startWithDate(this, outId, performance.getLocality(), eventCategory, performance.getBeginInMilliseconds());
    }

    @Override
    public int getColumnCount() {
        if (columnCount != 0) {
            return columnCount;
        }

        // Screen width in pixels is converted by DateFormatUtils.pxToDp, then divided by 180 with
        // integer division: 600 gives 3 columns, 359 gives 1.
        int maxWidth = DateFormatUtils.pxToDp(getContext(), DateFormatUtils.getScreenWidth(getContext()));

        return columnCount = maxWidth / 180;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        restoreState(savedInstanceState);
        // initViews inflates the layout and finds every view, so the adapters and listeners exist
        // only after this call.
        initViews();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void reloadViews() {
        initViews();
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Either adapter can still be null before initViews has run; each existing one re-reads the
     * list through getPerformances.
     */
    public void setPerformances(ArrayList<Performance> performances) {
        this.performances = performances;

        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
}
