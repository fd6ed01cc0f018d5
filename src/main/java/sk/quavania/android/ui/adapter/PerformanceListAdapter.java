/*
 * Feeds a RecyclerView with performances supplied by the callback, reusing the ticket row layout
 * with its activation views hidden. For each row it builds the image URL from the locality and
 * event out id, and looks up a category through the App's static data to colour the strap and set
 * the category title. It shows the preformatted date text, or formats the begin time when that
 * text is empty. Rows have no tap handling; the callback only provides the inflater and the list.
 */
package sk.quavania.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sk.quavania.android.R;
import sk.quavania.android.app.App;
import sk.quavania.android.app.AppCategory;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.DateFormatUtils;

/**
 * Adapter used for performance list view.
 */
public class PerformanceListAdapter extends RecyclerView.Adapter<PerformanceListAdapter.PerformanceViewHolder> {

    /**
     * Used to reach the App, resources and colours while binding.
     */
    private Context context;

    protected PerformanceAdapterCallback callback;

    public PerformanceListAdapter(Context context, PerformanceAdapterCallback callback) {
        super();

        this.context = context;
        this.callback = callback;
    }

    /**
     * Fills the template's two placeholders with the locality constant's name() and the event out
     * id in decimal, so a constant SK with id 77 gives a path ending /Event/Image/77/.
     */
    private static String buildImageUrl(Performance performance) {
        return "https://www.{locality}.boxoffice.example/Event/Image/{id}/?rozmer=600"
                .replace("{locality}", performance.getLocality().name())
                .replace("{id}", String.valueOf(performance.getEvent().getEventOutId()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty one.
        return callback.getPerformances() != null ? callback.getPerformances().size() : 0;
    }

    /**
     * The cast fails unless the application context is an App.
     */
    protected App getApp() {
        return (App) context.getApplicationContext();
    }

    @Override
    public void onBindViewHolder(PerformanceViewHolder holder, int position) {
        Performance performance = callback.getPerformances().get(position);

        // The image is requested on every bind, so a recycled row's image request is made again
        // for the performance bound now.
        getApp().loadImage(buildImageUrl(performance), holder.image);

        // Find top category
        AppCategory category = AppCategory.findCategory(getApp().hasStaticData() && performance != null
                ? getApp().getStaticData().getTopCategoryForCategory(performance.getEvent().getCategory()) : null);
        holder.nameText.setText(performance.getEventName());

        // Preformatted but empty
        String date = performance.getFormattedDatetimeDescription();
        // Falls back when the preformatted text is null or empty; the pattern gives day and month
        // without leading zeros and a 24-hour time.
        if (date == null || date.isEmpty()) {
            date = DateFormatUtils.format(DateFormatUtils.toDate(performance.getBegin()), "d.M.yyyy HH:mm");
        }

        holder.dateText.setText(date);
        holder.placeText.setText(performance.getVenue().getName());

        if (holder.categoryText != null) {
            // Uses the category found above. A null categoryText means the inflated row has no
            // category view, and in that case the strap is left untouched too.
            int color = context.getResources().getColor(category.getPrimaryColor());
            holder.strapVertical.setBackgroundColor(color);
            holder.categoryText.setText(category.getTitleResId());
        }

        // Hide info views
        holder.activateButton.setVisibility(View.GONE);
        // Both activation views stay hidden on every bind because this list offers no activation.
        holder.activateInfo.setVisibility(View.GONE);
    }

    @Override
    public PerformanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as TicketPackageAdapter, which is why the holder looks up
        // activation views.
        View view = callback.getLayoutInflater().inflate(R.layout.my_tickets_adapter_item, parent, false);

        return new PerformanceViewHolder(view);
    }

    // Item view holder
    protected class PerformanceViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        View activateButton;

        View activateInfo;

        View strapVertical;

        TextView categoryText;

        TextView nameText;

        TextView dateText;

        TextView placeText;

        public PerformanceViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            activateButton = itemView.findViewById(R.id.activate_button);
            activateInfo = itemView.findViewById(R.id.activate_info);
            strapVertical = itemView.findViewById(R.id.strap_vertical);
            // Can be null, and onBindViewHolder checks for that before touching the strap or
            // category.
            categoryText = itemView.findViewById(R.id.category);
            nameText = itemView.findViewById(R.id.name);
            placeText = itemView.findViewById(R.id.place);
            dateText = itemView.findViewById(R.id.date);
        }
    }

    /**
     * Implemented by the host; getPerformances may return null.
     */
    public interface PerformanceAdapterCallback {

        LayoutInflater getLayoutInflater();

        ArrayList<Performance> getPerformances();
    }
}
