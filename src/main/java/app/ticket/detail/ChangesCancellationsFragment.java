/*
 * Builds a collapsible ticket detail section that lists changes and cancellations for the ticket's
 * event. loadChanges is the single entry point. Its first call sends the request and shows a
 * loading row; each response handler then sets items, dataLoaded or noData and calls it again,
 * which redraws the header count and the list. Successful replies are cached on the active user
 * per ticket package, and failures fall back to that cache before offering a retry row. Tapping
 * the expand row toggles the list with animations and scrolls the header into view.
 */
package app.ticket.detail;

import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import app.purchase.core.AttributeIds;
import app.purchase.core.ColorIds;
import app.purchase.core.DrawableIds;
import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;

import java.util.ArrayList;

import sk.quavania.android.purchase.activities.QuavaniaHtmlContentDialogActivity;
import sk.quavania.android.purchase.entities.ChangeCancelation;
import sk.quavania.android.purchase.entities.ChangeCancelationWrapper;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.animations.ExpandCollapseAnimation;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.AppConfig;
import sk.quavania.library.utils.DateFormatUtils;

public class ChangesCancellationsFragment extends TicketDetailSectionFragment {

    /**
     * buildChangesUrl replaces {eventId}; event id 42 gives an id_eventOut=42 query.
     */
    private static final String changesUrlTemplate = AppConfig.baseUrl + "cms/ChangesCancellations?id_eventOut={eventId}";

    View headerView;
    ImageView expandIcon;
    View expandRow;
    TextView titleText;
    View contentArea;
    ViewGroup listContainer;

    /**
     * Null until a reply or the cache supplies a list; a NoRecords status yields an empty list.
     */
    protected ArrayList<ChangeCancelation> items;
    /**
     * Set by every response path, which makes refreshList stop showing the loading row.
     */
    protected boolean dataLoaded;
    /**
     * Set only when a failure finds no cached list; it makes refreshList show the retry row.
     */
    protected boolean noData;
    /**
     * Keeps loadChanges from sending a second request until the retry button clears it.
     */
    private boolean requested;

    private void bindViews() {
        headerView = findContainerView(ViewIds.changesHeader);
        expandIcon = (ImageView) findContainerView(ViewIds.image);
        expandRow = findContainerView(ViewIds.changesExpandRow);

        titleText = (TextView) findContainerView(ViewIds.changesTitle);
        expandRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleList();
            }
        });

        contentArea = findContainerView(ViewIds.changesIndicator);
        listContainer = (ViewGroup) findContainerView(ViewIds.changesList);
    }

    private void updateHeader() {
        final String title = getString(StringIds.changesCancellationsTitle);
        // A null list counts as 0; e.g. three items give the title followed by " (3)".
        String header = title + " (" + (items == null ? "0" : items.size()) + ")";

        // With items, the span from the opening to the closing parenthesis colours the count and
        // makes it bold, e.g. "(3)".
        if (hasItems(items)) {
            SpannableString spannableString = new SpannableString(header);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.colorTwo)), header.indexOf('('), header.indexOf(')') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), header.indexOf('('), header.indexOf(')') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(spannableString);
        } else {
            titleText.setText(header);
        }

        if (hasItems(items)) {
            expandIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.icChangesAvailable));
        } else {
            expandIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.icChangesNone));
        }
    }

    /**
     * Runs the content animation, expands the list over 100 ms, marks the header selected and
     * scrolls it into view. contentArea is marked selected only when its animation ends.
     */
    private void expandList() {
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), AttributeIds.themeAttr);
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentArea.clearAnimation();
                contentArea.setSelected(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentArea.startAnimation(operatingAnim);

        final int duration = 100;
        ExpandCollapseAnimation.expand(listContainer, duration);

        headerView.setSelected(true);
        scrollToHeader();
    }

    /**
     * Adds up getTop of the header and of each ancestor below the first NestedScrollView, which
     * gives the header's offset inside that scroll view's content. E.g. tops of 40 and 200 give
     * 240. The scroll view's scrollY is then animated to that offset.
     */
    private void scrollToHeader() {
        if (headerView != null) {
            View child = headerView;
            int y = 0;
            do {
                y += child.getTop();
                child = (View) child.getParent();
            } while (child != null && !(child instanceof NestedScrollView));
            int scrollY = DateFormatUtils.convertPixels(getContext(), y);

            // The duration is the value from DateFormatUtils.convertPixels divided by 5, e.g. 500
            // gives 100 ms.
            int animationDuration = scrollY / 5;

            final View parent = child;
            if (parent != null) {
                ObjectAnimator animation = ObjectAnimator.ofInt(parent, "scrollY", new int[]{y});
                animation.setDuration(animationDuration).start();
            }
        }
    }

    /**
     * Decides by the list's visibility, which collapseList sets to GONE only after its collapse
     * finishes.
     */
    private void toggleList() {
        if (listContainer.getVisibility() == View.VISIBLE) {
            collapseList();
        } else {
            expandList();
        }
    }

    private boolean hasItems(ArrayList<ChangeCancelation> items) {
        return (items != null) && (items.size() != 0);
    }

    private void collapseList() {
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), AttributeIds.themeAttr);
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentArea.clearAnimation();
                contentArea.setSelected(false);
                listContainer.setSelected(false);
                headerView.setSelected(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentArea.startAnimation(operatingAnim);

        // The list becomes GONE only in this callback, after the collapse has run.
        ExpandCollapseAnimation.collapse(listContainer, 100, new ExpandCollapseAnimation.CollapseListener() {
            @Override
            public void onCollapseFinish() {
                listContainer.setVisibility(View.GONE);
                listContainer.setSelected(false);
            }
        });
    }

    /**
     * Retry row. Its button resets the load state and calls loadChanges, which sends a new request
     * and shows the loading row again.
     */
    private View createRetryView() {
        View item = getLayoutInflater().inflate(LayoutIds.retryItem, listContainer, false);

        item.setBackgroundResource(ColorIds.colorOne);
        item.findViewById(ViewIds.retryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing these flags lets loadChanges send a fresh request.
                requested = false;
                noData = false;
                dataLoaded = false;
                loadChanges();
            }
        });

        return item;
    }

    /**
     * Rebuilds the list from scratch, with the checks in order. An unfinished load shows the
     * loading row, a failure without cache shows retry, a null or empty list shows the empty row,
     * and otherwise there is one row per item.
     */
    private void refreshList() {
        listContainer.removeAllViews();

        // show loading view
        if (!dataLoaded) {
            View item = createLoadingView();
            listContainer.addView(item);
        } else if (noData) {
            View item = createRetryView();
            listContainer.addView(item);
        } else if (items == null || items.isEmpty()) {
            View item = createEmptyView();
            listContainer.addView(item);
        } else {
            for (final ChangeCancelation item : items) {
                final int index = listContainer.getChildCount();
                View v = createItemView(item);
                listContainer.addView(v);
            }
        }
    }

    private View createEmptyView() {
        return getLayoutInflater().inflate(LayoutIds.changesEmptyItem, listContainer, false);
    }

    /**
     * The date appears only for a positive published time, formatted as d.M.yyyy HH:mm. The row
     * text is the title, else the abstract, else the full text, with HTML reduced to plain text. A
     * tap opens the full text as HTML in a dialog.
     */
    private View createItemView(final ChangeCancelation item) {
        View item1 = getLayoutInflater().inflate(LayoutIds.changesItem, listContainer, false);

        TextView itemDate = item1.findViewById(ViewIds.date);
        if (item.getPublished() > 0)
            itemDate.setText(DateFormatUtils.formatDate(item.getPublished(), "d.M.yyyy HH:mm"));

        TextView itemText = item1.findViewById(ViewIds.text);
        String text = (item.getTitle() != null && !item.getTitle().isEmpty()) ?
                item.getTitle() : ((item.getTextAbstract() != null && !item.getTextAbstract().isEmpty()) ? item.getTextAbstract() : item.getText());
        itemText.setText(Html.fromHtml(text).toString());

        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuavaniaHtmlContentDialogActivity.startFromView(ChangesCancellationsFragment.this, item.getText());
            }
        });

        return item1;
    }

    private View createLoadingView() {
        return getLayoutInflater().inflate(LayoutIds.loadingItem, listContainer, false);
    }

    /**
     * The request expects a ChangeCancelationWrapper and adds the code of the package's locality
     * as a parameter.
     */
    protected void requestChanges() {
        Request request = new Request(buildChangesUrl(), ChangeCancelationWrapper.class);
        request.addParam("locality", getTicketPackage().getLocality().getCode());

        makeRequest(request);
    }

    /**
     * The first call sends the request and shows the loading row, without redrawing the header
     * yet. Later calls, made by the response handlers, redraw the header and list only while the
     * fragment is added and has an activity, so a reply that arrives after detaching does not
     * touch the views.
     */
    protected void loadChanges() {
        if (!requested) {
            requestChanges();
            requested = true;
            refreshList();
        } else {
            if (isAdded() && getActivity() != null) {
                updateHeader();
                refreshList();
            }
        }
    }

    /**
     * Layout, then views, then loadChanges, which needs listContainer to be bound.
     */
    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        setContentLayout(LayoutIds.ticketDetailChanges);

        bindViews();

        loadChanges();
    }

    @Override
    public void onResponse(Response response) {
        // The handler comes from createResponseHandler, which is protected so a subclass can
        // substitute its own.
        BaseResponseHandler handler = createResponseHandler(response);
        handler.process();
    }

    protected String buildChangesUrl() {
        return changesUrlTemplate.replace("{eventId}", String.valueOf(getTicketPackage().getEventId()));
    }

    protected BaseResponseHandler createResponseHandler(Response response) {
        return new ChangesResponseHandler(response);
    }

    /**
     * Routes connection errors, invalid, unauthorized and empty replies, and every status except
     * NoRecords, into onError.
     */
    protected abstract class BaseResponseHandler extends RequestQueue.EmptyResponseProcessor {

        public BaseResponseHandler(Response response) {
            super(response);
        }

        /**
         * Called on every failure; NoRecords is an answer, not a failure.
         */
        protected void onError() {
        }

        @Override
        protected void onConnectionError() {
            onError();
        }

        @Override
        protected void onInvalidResponse() {
            onError();
        }

        @Override
        protected void onUnauthorized() {
            onError();
        }

        @Override
        protected void onEmpty() {
            onError();
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            if (resultStatus != ResultStatus.NoRecords) {
                onError();
            }
        }
    }


    private class ChangesResponseHandler extends BaseResponseHandler {

        public ChangesResponseHandler(Response response) {
            super(response);
        }

        /**
         * Stores the list on the active user for this ticket package, the same place onError reads
         * from, then reloads the library.
         */
        private void cacheItems(ArrayList<ChangeCancelation> items) {
            PurchaseLibrary.getInstance().getActiveUser().setCancelations(getTicketPackage(), items);
            PurchaseLibrary.getInstance().reload();
        }

        @Override
        protected void onError() {
            super.onError();

            // fall back to the cached list
            ArrayList<ChangeCancelation> items = PurchaseLibrary.getInstance().getActiveUser().getCancelations(getTicketPackage());
            // A cached list, even an empty one, replaces items; with no cache, noData makes
            // refreshList show the retry row. dataLoaded is set in both cases, so the loading row
            // goes away.
            if (items != null)
                ChangesCancellationsFragment.this.items = items;
            else
                ChangesCancellationsFragment.this.noData = true;

            ChangesCancellationsFragment.this.dataLoaded = true;
            ChangesCancellationsFragment.this.loadChanges();
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            super.onStatusError(resultStatus);

            // The base class has already skipped onError for NoRecords. Here it becomes an empty
            // list, which shows the empty row and leaves the cache as it was.
            if (resultStatus == ResultStatus.NoRecords) {
                ChangesCancellationsFragment.this.items = new ArrayList<>();
                ChangesCancellationsFragment.this.dataLoaded = true;
                ChangesCancellationsFragment.this.loadChanges();
            }
        }

        @Override
        protected void onSuccess(ResponseObject response) {
            ChangeCancelationWrapper returnedObject = (ChangeCancelationWrapper) response.getReturnedObject();
            // A null item list in the reply shows as the empty row with a count of 0. The list is
            // displayed before it is cached.
            ChangesCancellationsFragment.this.items = returnedObject.getItems();
            ChangesCancellationsFragment.this.dataLoaded = true;
            ChangesCancellationsFragment.this.loadChanges();

            cacheItems(returnedObject.getItems());
        }
    }
}
