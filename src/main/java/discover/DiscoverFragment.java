/*
 * Base screen that lists events in a vertical RecyclerView and shows a shadow whenever the list is
 * scrolled. Subclasses provide an EventAdapter through createAdapter. The adapter binds each row
 * from abstract per-position getters for the event, image URL, title, date text and city text, and
 * opens the event detail screen on tap. The colour and label of the category strip come from
 * mapping the event's category to its top-level category.
 */
package discover;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import sk.quavania.android.R;
import sk.quavania.android.activities.EventDetailActivity;
import sk.quavania.android.app.AppBaseFragment;
import sk.quavania.android.app.AppCategory;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Event.EventCategory;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.RecyclerView;
import sk.quavania.library.ui.widget.TextView;

public abstract class DiscoverFragment extends AppBaseFragment {

    /**
     * Toggled by the scroll listener; it is looked up before the listener is registered, so it is
     * never null when the listener fires.
     */
    View shadowView;
    RecyclerView recyclerView;
    EventAdapter adapter;

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        setupView();
    }

    /**
     * The layout is set first because every view below is looked up inside it.
     */
    private void setupView() {
        setContentLayout(R.layout.discover_fragment_main);
        shadowView = findViewInContent(R.id.shadow);

        adapter = createAdapter();

        recyclerView = (RecyclerView)findViewInContent(R.id.recycler_view);
        // Show the shadow only while the list is scrolled away from the top
        recyclerView.addOnScrollListener(new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(recyclerView.computeVerticalScrollOffset() != 0) {
                    shadowView.setVisibility(View.VISIBLE);
                } else {
                    shadowView.setVisibility(View.GONE);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    protected abstract EventAdapter createAdapter();

    /**
     * Holds the row views, found once per inflated item so that binding does not repeat the
     * lookups.
     */
    class EventViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        View root;
        ImageView imageView;
        View stripView;
        TextView nameView;
        TextView categoryView;
        TextView dateView;
        TextView placeView;

        public EventViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            stripView = itemView.findViewById(R.id.strap_vertical);
            imageView = (ImageView)itemView.findViewById(R.id.image);
            TextView stateView = (TextView) itemView.findViewById(R.id.state);
            nameView = (TextView) itemView.findViewById(R.id.name);
            dateView = (TextView) itemView.findViewById(R.id.date);
            placeView = (TextView) itemView.findViewById(R.id.place);
            categoryView = (TextView) itemView.findViewById(R.id.category_in_strip);
        }
    }

    /**
     * The row count is left to subclasses, which also map a position to an Event and to its
     * display strings.
     */
    public abstract class EventAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<EventViewHolder> {

        @Override
        public void onBindViewHolder(EventViewHolder holder, final int position) {
            getApp().displayImage(getImageUrl(position), holder.imageView);

            // The strip colour is the primary colour of the top category's theme; an event whose
            // category can't be resolved uses the theme of notDef.
            int catColor = getResources().getColor(getCategoryType(position).getTheme().getPrimaryColorResId());
            holder.stripView.setBackgroundColor(catColor);

            holder.nameView.setText(getTitle(position));
            holder.dateView.setText(getDateText(position));

            holder.placeView.setText(getCityText(position));
            holder.categoryView.setText(getCategoryType(position).getTitleResId());

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time; the detail screen receives the
                    // event's out id, its locality and its raw category.
                    EventDetailActivity.startFromFragment(DiscoverFragment.this,
                            getEventId(position), getEvent(position).getLocality(), getCategory(position));
                }
            });
        }

        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EventViewHolder(getLayoutInflater().inflate(R.layout.discover_adapter_item, parent, false));
        }

        /**
         * Resolves a row's display category. The event's category id is looked up in the app's
         * event data, then climbed to its top category, which is mapped to an AppCategory. An
         * event with no category, or a category with no top category, yields notDef.
         */
        protected AppCategory getCategoryType(int position) {
            Event event = getEvent(position);
            if (event.getCategory() == null) {
                return AppCategory.notDef;
            }
            int categoryId = event.getCategory().getID();
            EventCategory eventCategory = getApp().getEventData().getEventCategoryById(categoryId);
            EventCategory topCategory = getApp().getEventData().getTopCategoryForCategory(eventCategory);
            return topCategory == null ? AppCategory.notDef : AppCategory.findCategory(topCategory);
        }

        protected EventCategory getCategory(int position) {
            return getEvent(position).getCategory();
        }

        protected int getEventId( int position) {
            return getEvent(position).getEventOutId();
        }

        /**
         * Implementations index into their own data list; the other getters here all go through
         * this one.
         */
        protected abstract Event getEvent(int position);

        protected abstract String getImageUrl(int position);

        protected abstract String getTitle(int position);

        protected abstract String getDateText(int position);

        protected abstract String getCityText(int position);
    }
}
