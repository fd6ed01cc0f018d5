/*
 * Renders a host-supplied list of performances as cards in a RecyclerView grid. The host interface
 * supplies the context, inflater, column count and data, and receives card clicks. Each bind fills
 * the name, start date, city, category strip and image, then picks a sale-status overlay from the
 * performance's current state. The image size is measured from a card sized to screen width
 * divided by column count, then cached and reused for later fresh holders.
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
import sk.quavania.android.app.AppThemeUtils;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PerformanceCurrentState;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.DateFormatUtils;

public class PerformanceGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PerformanceGridHost host;

    /**
     * Image width in pixels; zero means not yet measured, and this adapter only assigns it while
     * it is still zero.
     */
    int cachedImageWidth = 0;

    public PerformanceGridAdapter(PerformanceGridHost host) {
        this.host = host;
    }

    private App getApp() {
        return (App) host.getContext().getApplicationContext();
    }

    private Performance getPerformance(int position) {
        return host.getPerformances().get(position);
    }

    /**
     * Compares the calendar year of now with that of the timestamp, both in the device's default
     * time zone, to decide whether the year can be left out of the shown date.
     */
    private boolean isSameYear(long timeInMilliseconds) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(timeInMilliseconds);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * Fills one grid card; empty fields get empty strings rather than being skipped, because
     * holders are recycled and would otherwise show an earlier performance's values.
     */
    private void bindPerformance(RecyclerView.ViewHolder holder, int position) {
        final GridViewHolder vh = (GridViewHolder) holder;

        final Performance performance = getPerformance(position);

        // The listener is replaced on each bind so a recycled card reports the performance it now
        // shows.
        vh.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onPerformanceClick(performance);
            }
        });

        vh.eventName.setText(performance.getEvent().getName());

        String date;
        // Starts in the current year use a day-month form with the weekday and no year; other
        // years show the full year.
        if(isSameYear(performance.getBeginInMilliseconds())) {
            date = DateFormatUtils.format((int) (performance.getBeginInMilliseconds() / 1000L),
                    "d.M. (EE) HH:mm").toString();
        } else {
            date = DateFormatUtils.format((int) (performance.getBeginInMilliseconds() / 1000L),
                    "d.M.yyyy HH:mm").toString();
        }
        // The date is still formatted first and then blanked when the performance asks to hide it.
        if(performance.hideDate()) {
            date = "";
        }
        vh.dateText.setText(date);

        if (performance.getVenue().getCity() != null && performance.getVenue().getCity().getName() != null) {
            vh.placeText.setText(performance.getVenue().getCity().getName());
        } else {
            vh.placeText.setText("");
        }

        int color = AppThemeUtils.getThemeForCategory(host.getContext(),
                performance.getEvent().getCategory()).getIconResId();
        host.getContext().getResources().getColor(color);

        // The strip title and color come from the top-level category of the event's category,
        // looked up in the app's events data; its primary color is then used as a background
        // resource for the strap, the image line and the status holder.
        AppCategory category = AppCategory.findCategory(getApp()
                .getEventsData()
                .getTopCategoryForCategory(performance.getEvent().getCategory()));
        int primaryColor = category.getPrimaryColor();

        vh.strapVertical.setBackgroundResource(primaryColor);
        vh.categoryInStrip.setText(host.getContext().getString(category.getTitleResId()));

        vh.imageLine.setBackgroundResource(primaryColor);

        // Sizing runs only for a holder whose content has not been laid out yet, i.e. a freshly
        // inflated one; a laid-out, recycled card keeps the size it already has.
        if(vh.content.getMeasuredWidth() == 0) {
            // measure one card once and reuse its image width for every item
            if(cachedImageWidth == 0) {
                // For example, a 1080-pixel screen with 2 columns gives a 540-pixel card; the card
                // is measured at exactly that width with unbounded height, and the width its image
                // gets inside it is cached.
                int itemCardWidth = DateFormatUtils.getScreenWidth(host.getContext()) / host.getColumnCount();

                vh.itemCard.measure(View.MeasureSpec.makeMeasureSpec(itemCardWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                cachedImageWidth = vh.image.getMeasuredWidth();
            }

            final int imageWidth = cachedImageWidth;

            vh.image.getLayoutParams().width = imageWidth;
            // Height is four fifths of the width, truncated: a 500-pixel image becomes 400 pixels
            // high.
            int imageHeight = vh.image.getLayoutParams().height = (int) (imageWidth*0.8);

            vh.image.setBoundingWidth(imageWidth);
            vh.image.setBoundingHeight(imageHeight);
            vh.image.setBoundingBy(ImageView.BoundingBy.width);
        }

        getApp().loadImage(performance.getEvent().getImageUrl(), vh.image);

        // Overlay and status start hidden and each state branch below turns them back on, so a
        // recycled card never keeps an overlay from its previous item.
        vh.imageOverlay.setVisibility(View.INVISIBLE);
        vh.statusHolder.setVisibility(View.INVISIBLE);

        vh.statusHolder.setBackgroundResource(primaryColor);

        // States are checked in order: preparing for sale shows two lines with the sale start; any
        // other state except Normal and OnlyDomainCountry shows its short description; web-only
        // purchase or OnlyDomainCountry shows the web-only text; everything else hides the status.
        if(performance.getCurrentState() == PerformanceCurrentState.WePrepare) {
            vh.statusLine1.setVisibility(View.VISIBLE);
            vh.statusLine1.setText(host.getContext().getString(R.string.performance_current_state_we_prepare_for_sale_from));
            vh.statusLine2.setVisibility(View.VISIBLE);
            // Without a known sale start the second line shows N/A instead of a date.
            if(performance.getStartSale() != null) {
                vh.statusLine2.setText(DateFormatUtils.format((int) (performance.getStartSale().getTime() / 1000),
                        "d.M.yyyy HH:mm"));

            } else {
                vh.statusLine2.setText("N/A");
            }

            vh.imageOverlay.setVisibility(View.VISIBLE);
            vh.statusHolder.setVisibility(View.VISIBLE);
        } else if(performance.getCurrentState() != PerformanceCurrentState.Normal &&
                performance.getCurrentState() != PerformanceCurrentState.OnlyDomainCountry) {
            vh.statusLine2.setVisibility(View.GONE);
            vh.statusLine1.setVisibility(View.VISIBLE);
            vh.statusLine1.setText(performance.getCurrentState().getDescriptionShortResId());
            vh.imageOverlay.setVisibility(View.VISIBLE);
            vh.statusHolder.setVisibility(View.VISIBLE);
        } else if(performance.isWebPurchaseOnly() ||
                performance.getCurrentState() == PerformanceCurrentState.OnlyDomainCountry) {
            vh.statusLine2.setVisibility(View.GONE);
            vh.statusLine1.setVisibility(View.VISIBLE);
            vh.statusLine1.setText(R.string.performance_current_state_web_only_short);
            vh.imageOverlay.setVisibility(View.VISIBLE);
            vh.statusHolder.setVisibility(View.VISIBLE);
        } else {
            vh.statusHolder.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        // A host with no list yet yields an empty grid instead of failing.
        if(host.getPerformances() == null)
            return 0;
        return host.getPerformances().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPerformance(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = host.getLayoutInflater().inflate(R.layout.performances_grid_adapter_item, parent, false);
        return new GridViewHolder(v);
    }

    /**
     * Implemented by the screen that owns the grid; getColumnCount feeds the card width used for
     * image sizing, so it should match the grid's column count.
     */
    public interface PerformanceGridHost {
        int getColumnCount();

        Context getContext();

        LayoutInflater getLayoutInflater();

        ArrayList<Performance> getPerformances();

        void onPerformanceClick(Performance performance);
    }

    /**
     * Looks up the card's views once at creation so binds avoid repeated findViewById calls.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {
        View itemCard;
        View content;
        sk.quavania.library.ui.widget.ImageView image;
        TextView eventName;
        TextView dateText;
        TextView placeText;

        View strapVertical;
        View imageLine;
        TextView categoryInStrip;

        View imageOverlay;
        View statusHolder;
        TextView statusLine1;
        TextView statusLine2;

        public GridViewHolder(View v) {
            super(v);
            itemCard = v.findViewById(R.id.item_card);
            content = v.findViewById(R.id.content);
            image = ((sk.quavania.library.ui.widget.ImageView)v.findViewById(R.id.image));
            TextView stateView = ((TextView)v.findViewById(R.id.state));
            eventName = ((TextView)v.findViewById(R.id.name));
            dateText = ((TextView)v.findViewById(R.id.date));
            placeText = ((TextView)v.findViewById(R.id.place));


            strapVertical = v.findViewById(R.id.strap_vertical);
            categoryInStrip = (TextView) v.findViewById(R.id.category_in_strip);
            imageLine = v.findViewById(R.id.image_line);

            imageOverlay = v.findViewById(R.id.image_overlay);
            statusHolder = v.findViewById(R.id.status_holder);
            statusLine1 = (TextView) v.findViewById(R.id.status_line1);
            statusLine2 = (TextView) v.findViewById(R.id.status_line2);
        }
    }
}
