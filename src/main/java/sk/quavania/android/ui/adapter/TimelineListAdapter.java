/*
 * Renders a host-supplied list of performances as rows in a RecyclerView list. The host supplies
 * context, inflater and data and receives row clicks. Each bind fills the name, start date, city,
 * a category strap, title and image, then sets a status bar whose color and text depend on the
 * performance's current sale state. Category data here comes from the app's static data for the
 * event.
 */
package sk.quavania.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import sk.quavania.android.R;
import sk.quavania.android.app.App;
import sk.quavania.android.app.AppCategory;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PerformanceCurrentState;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.DateFormatUtils;

public class TimelineListAdapter extends RecyclerView.Adapter<TimelineListAdapter.ListViewHolder> {

    private PerformanceListHost host;

    public TimelineListAdapter(PerformanceListHost host) {
        this.host = host;
    }

    /**
     * Fills one row; fields without a value are set to empty strings so recycled rows do not show
     * an earlier performance.
     */
    private void bindPerformance(ListViewHolder holder, int position) {
        final Performance performance = getPerformance(position);

        // Set on the holder's root view, so the whole row is clickable; replaced each bind to
        // report the row's current performance.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onPerformanceClick(performance);
            }
        });

        holder.eventName.setText(performance.getEvent().getName());

        String date;
        // Within the current year the date drops the year and adds the weekday; otherwise the full
        // year is shown.
        if(isSameYear(performance.getBeginInMilliseconds())) {
            date = DateFormatUtils.format((int) (performance.getBeginInMilliseconds() / 1000L),
                    "d.M. (EE) HH:mm").toString();
        } else {
            date = DateFormatUtils.format((int) (performance.getBeginInMilliseconds() / 1000L),
                    "d.M.yyyy HH:mm").toString();
        }
        // A hidden date clears the text instead of leaving the last value of a recycled row.
        if(performance.hideDate()) {
            holder.dateText.setText("");
        } else {
            holder.dateText.setText(date);
        }

        if (performance.getVenue().getCity() != null && performance.getVenue().getCity().getName() != null) {
            holder.placeText.setText(performance.getVenue().getCity().getName());
        } else {
            holder.placeText.setText("");
        }

        applyCategoryColor(holder, performance);

        getApp().loadImage(performance.getEvent().getImageUrl(), holder.image);

        // The category's title is shown in the strip and its primary color is used as a background
        // resource for the status bar.
        AppCategory category = getApp().getStaticData().getCategoryForEvent(performance.getEvent());
        holder.categoryText.setText(host.getContext().getString(category.getTitleResId()));

        // Made visible first so a row hidden by the last branch on a previous bind shows again;
        // only that last branch hides it.
        holder.statusHolder.setVisibility(View.VISIBLE);
        holder.statusHolder.setBackgroundResource(category.getPrimaryColor());

        // Checked in order: preparing for sale shows the label and the sale start or N/A; any
        // state other than Normal and OnlyDomainCountry shows its short description; web-only
        // purchase or OnlyDomainCountry shows the web-only text; otherwise the bar is hidden.
        if(performance.getCurrentState() == PerformanceCurrentState.WePrepare) {
            holder.statusLine1.setVisibility(View.VISIBLE);
            holder.statusLine1.setText(host.getContext().getString(R.string.performance_current_state_we_prepare_for_sale_from));
            holder.statusLine2.setVisibility(View.VISIBLE);
            if(performance.getStartSale() != null) {
                holder.statusLine2.setText(DateFormatUtils.format((int) (performance.getStartSale().getTime() / 1000),
                        "d.M.yyyy HH:mm"));

            } else {
                holder.statusLine2.setText("N/A");
            }
        } else if(performance.getCurrentState() != PerformanceCurrentState.Normal &&
                performance.getCurrentState() != PerformanceCurrentState.OnlyDomainCountry) {
            // The second line is hidden for one-line states, since it may still be visible from a
            // preparing-for-sale row.
            holder.statusLine2.setVisibility(View.GONE);
            holder.statusLine1.setVisibility(View.VISIBLE);
            holder.statusLine1.setText(performance.getCurrentState().getDescriptionShortResId());
        } else if(performance.isWebPurchaseOnly() ||
                performance.getCurrentState() == PerformanceCurrentState.OnlyDomainCountry) {
            holder.statusLine2.setVisibility(View.GONE);
            holder.statusLine1.setVisibility(View.VISIBLE);
            holder.statusLine1.setText(R.string.performance_current_state_web_only_short);
        } else {
            holder.statusHolder.setVisibility(View.GONE);
        }
    }


    private App getApp() {
        return (App) host.getContext().getApplicationContext();
    }

    private Performance getPerformance(int position) {
        return host.getPerformances().get(position);
    }

    /**
     * Compares the year of now and of the timestamp in the device's default time zone.
     */
    private boolean isSameYear(long timeInMilliseconds) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(timeInMilliseconds);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * Sets the strap background from the icon resource of the theme for the event's category,
     * resolved through the app's static data.
     */
    private void applyCategoryColor(ListViewHolder vh, Performance performance) {
        int color = getApp().getStaticData().getCategoryForEvent(performance.getEvent()).getTheme().getIconResId();
        host.getContext().getResources().getColor(color);
        vh.strapVertical.setBackgroundResource(color);
    }

    @Override
    public int getItemCount() {
        // No list from the host means zero rows.
        return host.getPerformances() != null ? host.getPerformances().size() : 0;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        bindPerformance(holder, position);
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = host.getLayoutInflater().inflate(R.layout.performances_list_adapter_item, parent, false);
        return new ListViewHolder(v);
    }

    /**
     * Implemented by the owner of the list; the list is read on every count and bind, not copied.
     */
    public interface PerformanceListHost {
        Context getContext();

        LayoutInflater getLayoutInflater();

        ArrayList<Performance> getPerformances();

        void onPerformanceClick(Performance performance);
    }

    /**
     * Caches the row's views once at creation so binds need no lookups.
     */
    class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        View strapVertical;
        ImageView image;
        TextView eventName;
        TextView dateText;
        TextView placeText;

        TextView categoryText;

        View statusHolder;
        TextView statusLine1;
        TextView statusLine2;

        public ListViewHolder(View itemView) {
            super(itemView);
            // Keeps the root view in this class's own field, which hides the one inherited from
            // ViewHolder; both refer to the same view.
            this.itemView = itemView;

            strapVertical = itemView.findViewById(R.id.strap_vertical);
            image = (ImageView) itemView.findViewById(R.id.image);
            TextView stateView = (TextView) itemView.findViewById(R.id.state);
            eventName = (TextView) itemView.findViewById(R.id.name);
            dateText = (TextView) itemView.findViewById(R.id.date);
            placeText = (TextView) itemView.findViewById(R.id.place);

            categoryText = (TextView) itemView.findViewById(R.id.category_in_strip);
            statusHolder = itemView.findViewById(R.id.status_holder);
            statusLine1 = (TextView) itemView.findViewById(R.id.status_line1);
            statusLine2 = (TextView) itemView.findViewById(R.id.status_line2);
        }
    }
}
