/*
 * Lists the user's ticket packages and then one footer row carrying a resale button. getItemCount
 * adds one slot for the footer, and getItemViewType marks the last position as type 1.
 * onCreateViewHolder and onBindViewHolder branch on that type, so footer and ticket holders share
 * TicketBaseViewHolder. Ticket rows show image, name, date, venue, a category colour and title,
 * and either the activate or the inactive view. Row taps go to onTicketClick, both activation
 * views go to onActivateClick, and the footer button goes to onResaleClick.
 */
package sk.quavania.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import sk.quavania.android.R;
import sk.quavania.android.app.App;
import sk.quavania.android.app.AppCategory;
import sk.quavania.android.purchase.app.PurchaseUtils;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.ui.list.TicketListAdapter;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.DateFormatUtils;

/**
 * Adapter used for ticket list view.
 */
public class TicketPackageAdapter extends RecyclerView.Adapter<TicketPackageAdapter.TicketBaseViewHolder> {

    private Context context;

    /**
     * Besides the TicketAdapterCallback methods, it receives the footer's resale tap.
     */
    protected TicketPackageCallback callback;

    public TicketPackageAdapter(Context context, TicketPackageCallback callback) {
        super();

        this.context = context;
        this.callback = callback;
    }

    // Binds ticket footer
    private void bindFooter(FooterViewHolder viewHolder, int position) {
        // The footer has no data of its own, so binding only attaches the resale handler.
        viewHolder.resaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResaleClick();
            }
        });
    }

    // Binds ticket item
    private void bindTicket(TicketPackageViewHolder viewHolder, int position) {
        // Ticket positions run from 0 to size - 1; the footer position is routed to bindFooter and
        // never reaches this lookup.
        final TicketPackage ticket = callback.getTickets().get(position);

        getApp().loadImage(ticket.getImageUrl(), viewHolder.image);

        // Find top category
        AppCategory category = AppCategory.findCategory(getApp().hasStaticData() && ticket != null
                ? getApp().getStaticData().getTopCategoryForCategory(ticket.getCategory()) : null);

        viewHolder.nameText.setText(ticket.getName());

        // Preformatted but empty
        String date = ticket.getDateFormatted();
        // Used when the preformatted text is null or empty, giving day and month without leading
        // zeros and a 24-hour time.
        if (date == null || date.isEmpty()) {
            date = DateFormatUtils.format(DateFormatUtils.toDate(ticket.getDate()), "d.M.yyyy HH:mm");
        }

        if (ticket.isSinglePerformance()) {
            // For a single performance the days-left text is appended in brackets, so a date text
            // D becomes "D (text)".
            date += " (" + PurchaseUtils.getDaysLeftText(context, ticket.getDate()) + ")";
        }

        viewHolder.dateText.setText(date);
        viewHolder.placeText.setText(ticket.getVenue().getName());

        // Reassigned on each bind so that a recycled row reports the ticket it shows now.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onTicketClick(ticket);
            }
        });

        // Skipped when the row has no category view; the strap is then left untouched as well.
        if (viewHolder.categoryText != null) {
            int color = context.getResources().getColor(category.getPrimaryColor());
            viewHolder.strapVertical.setBackgroundColor(color);
            viewHolder.categoryText.setText(category.getTitleResId());
        }

        // Exactly one of the two views is visible, and both are set each time to overwrite
        // recycled state.
        if (ticket.isActivationAvailable()) {
            viewHolder.activateButton.setVisibility(View.VISIBLE);
            viewHolder.inactiveButton.setVisibility(View.GONE);
        } else {
            viewHolder.activateButton.setVisibility(View.GONE);
            viewHolder.inactiveButton.setVisibility(View.VISIBLE);
        }

        // Both views call onActivateClick, so the callback handles tickets that cannot be
        // activated yet.
        viewHolder.inactiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onActivateClick(ticket);
            }
        });

        viewHolder.activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onActivateClick(ticket);
            }
        });
    }

    /**
     * A null list still yields 1, the footer alone; 4 tickets give 5 items, with tickets at 0 to 3
     * and the footer at 4.
     */
    @Override
    public int getItemCount() {
        // Add one for footer
        return (callback.getTickets() != null ? callback.getTickets().size() : 0) + 1;
    }

    /**
     * The last position is type 1 and every other position gets the base adapter's type, 0. With 4
     * tickets the count is 5, so position 4 satisfies 4 + 1 == 5 and becomes the footer.
     */
    @Override
    public int getItemViewType(int position) {
        // Add footer as last item
        if (position + 1 == getItemCount()) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    protected App getApp() {
        return (App) context.getApplicationContext();
    }

    @Override
    public void onBindViewHolder(TicketBaseViewHolder holder, int position) {
        // The type tested here must match the one used in onCreateViewHolder, or the cast to the
        // holder class fails.
        if (getItemViewType(position) == 1) {
            bindFooter((FooterViewHolder) holder, position);
        } else {
            bindTicket((TicketPackageViewHolder) holder, position);
        }
    }

    @Override
    public TicketBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = callback.getLayoutInflater().inflate(R.layout.my_tickets_adapter_footer, parent, false);

            return new FooterViewHolder(view);
        } else {
            // Shares its row layout with PerformanceListAdapter.
            View view = callback.getLayoutInflater().inflate(R.layout.my_tickets_adapter_item, parent, false);

            return new TicketPackageViewHolder(view);
        }
    }

    /**
     * Common base for both holders, so one adapter type can hold footer and ticket rows.
     */
    protected abstract class TicketBaseViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        public TicketBaseViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
        }
    }

    // Item view holder
    protected class TicketPackageViewHolder extends TicketBaseViewHolder {

        ImageView image;

        View activateButton;

        View inactiveButton;

        View strapVertical;

        TextView categoryText;

        TextView nameText;

        TextView dateText;

        TextView placeText;

        public TicketPackageViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            activateButton = itemView.findViewById(R.id.activate_button);
            // The view with id activate_info acts as the inactive control here and takes taps.
            inactiveButton = itemView.findViewById(R.id.activate_info);
            strapVertical = itemView.findViewById(R.id.strap_vertical);
            categoryText = itemView.findViewById(R.id.category);
            nameText = itemView.findViewById(R.id.name);
            placeText = itemView.findViewById(R.id.place);
            dateText = itemView.findViewById(R.id.date);
        }
    }

    // Footer holder
    protected class FooterViewHolder extends TicketBaseViewHolder {

        View resaleButton;

        public FooterViewHolder(View itemView) {
            super(itemView);

            resaleButton = itemView.findViewById(R.id.resale_button);
        }
    }

    /**
     * The host implements the ticket list callback plus the resale tap from the footer.
     */
    public interface TicketPackageCallback extends TicketListAdapter.TicketAdapterCallback {

        void onResaleClick();
    }
}
