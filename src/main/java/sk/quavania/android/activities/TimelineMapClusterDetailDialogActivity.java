/*
 * Dialog that lists the performances of one map cluster and opens the detail of the one tapped.
 * start puts at most 50 performances into the intent under "list". onCreate reads that list back
 * from the saved state after a recreation, or from the intent otherwise, and onSaveInstanceState
 * stores it under the same key. The inner adapter shows each performance with its event image, a
 * strip coloured by the event's top category, the event name and the venue. Tapping a row opens
 * the event detail and closes the dialog; the close button only closes it.
 */
package sk.quavania.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import sk.quavania.android.R;
import sk.quavania.android.app.AppDialogActivity;
import sk.quavania.android.app.AppBaseFragment;
import sk.quavania.android.app.AppCategory;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.ui.adapter.AppBaseAdapter;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;

public class TimelineMapClusterDetailDialogActivity extends AppDialogActivity {

    /**
     * Shared by the adapter and the saved state. It is null if the bundle held no list under the
     * key, and the adapter then reports zero rows.
     */
    private ArrayList<Performance> performances;

    private class ClusterPerformanceAdapter extends AppBaseAdapter {
        public ClusterPerformanceAdapter(Context context) {
            super(context);
        }
        @Override
        public int getCount() {
            if (performances == null) {
                return 0;
            }
            return performances.size();
        }
        @Override
        public Object getItem(int position) {
            return performances.get(position);
        }

        @Override
        public long getItemId(int position) {
            return performances.get(position).hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final PerformanceViewHolder viewHolder;
            // Inflates a row and its holder only when the ListView offers no view to reuse; a
            // recycled view carries its holder in the tag.
            if (view == null) {
                view = getInflater().inflate(R.layout.timeline_cluster_detail_item, parent, false);
                viewHolder = new PerformanceViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (PerformanceViewHolder) view.getTag();
            }

            final Performance performance = (Performance) getItem(position);
            // Looks up the top category of the event's category when events data is loaded and has
            // one, otherwise passes null to findCategory. The result supplies the strap's primary
            // colour.
            final AppCategory category = AppCategory.findCategory(
                (
                    getApp().hasEventsData()
                        && getApp().getEventsData().getTopCategoryForCategory(performance.getEvent().getCategory()) != null
                    ) ?
                    getApp().getEventsData().getTopCategoryForCategory(performance.getEvent().getCategory())
                    : null
            );
            getApp().loadImage(performance.getEvent().getImageUrl(), viewHolder.image);
            viewHolder.categoryStrap.setBackgroundColor(TimelineMapClusterDetailDialogActivity.this.getResources().getColor(category.getPrimaryColor()));
            viewHolder.name.setText(performance.getEvent().getName());
            // The address goes on a second line only when it is non-null and non-empty, e.g. a
            // venue with no address shows just its name.
            viewHolder.venue.setText(
                performance.getVenue().getName()
                    + ((performance.getVenue().getAddress() != null && !performance.getVenue().getAddress().isEmpty()) ? "\n" + performance.getVenue().getAddress() : "")
            );
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventDetailActivity.start2(
                        TimelineMapClusterDetailDialogActivity.this,
                        performance.getEvent().getEventOutId(),
                        performance.getLocality(),
                        performance.getEvent().getCategory()
                    );
                    // Finishing after starting the detail takes the dialog off the back stack, so
                    // going back from the detail skips it.
                    TimelineMapClusterDetailDialogActivity.this.finish();
                }
            });
            return view;
        }

        class PerformanceViewHolder {
            View categoryStrap;
            ImageView image;
            TextView name;
            TextView venue;

            public PerformanceViewHolder(View view) {
                categoryStrap = view.findViewById(R.id.category_strap);
                image = (ImageView) view.findViewById(R.id.image);
                name = (TextView) view.findViewById(R.id.name);
                venue = (TextView) view.findViewById(R.id.venue);
            }
        }
    }

    private void setupCloseButton() {
        getCloseButton().setVisibility(View.VISIBLE);
        getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static void start(AppBaseFragment mFragment, ArrayList<Performance> performanceList) {
        Intent intent = new Intent(mFragment.getContext(), TimelineMapClusterDetailDialogActivity.class);
        // Lists longer than 50 are cut to the first 50, e.g. of 120 performances only the first 50
        // are passed. subList is copied into a new ArrayList because the extra takes an ArrayList.
        if (performanceList.size() > 50){
            ArrayList<Performance> limitedList = new ArrayList<>(performanceList.subList(0, 50));
            intent.putParcelableArrayListExtra("list", limitedList);
        } else {
            intent.putParcelableArrayListExtra("list", performanceList);
        }

        mFragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog takes the list from the saved state, and a first start takes it from
        // the intent extras written by start.
        if (savedInstanceState != null) {
            performances = savedInstanceState.getParcelableArrayList("list");
        } else {
            performances = getIntent().getExtras().getParcelableArrayList("list");
        }
        setupCloseButton();
        setContentView(R.layout.timeline_cluster_detail_dialog);
        final ListView mListView = (ListView) findViewById(R.id.list);
        BaseAdapter mAdapter = new ClusterPerformanceAdapter(getActivityContext());
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("list", performances);
    }

}
