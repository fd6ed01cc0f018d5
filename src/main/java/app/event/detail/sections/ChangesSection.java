/*
 * Shows an expandable list of the event's changes and cancellations, loaded over the network.
 * populate inflates the layout and calls updateState. The first updateState sends the request and
 * shows a loading row. Each response handler then sets changes, dataLoaded and connectionError and
 * calls updateState again, which redraws the header count and the list. Tapping the header expands
 * or collapses the list with an arrow rotation and scrolls it into view, and tapping an entry
 * opens its full HTML text. refresh and the error view's retry clear requested, so the next
 * updateState sends a new request.
 */
package app.event.detail.sections;

import android.animation.ObjectAnimator;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;

import sk.quavania.android.R;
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

public class ChangesSection extends BaseSection {
    /**
     * {eventId} is a literal placeholder that buildUrl replaces with the event's out ID.
     */
    private static final String changesUrl = AppConfig.BASE_URL + "cms/ChangesCancellations?id_eventOut={eventId}";
    /**
     * Null until the first successful or NoRecords response; a NoRecords status sets an empty
     * list.
     */
    protected ArrayList<ChangeCancelation> changes;
    /**
     * True once any response has been handled, whether success, status error or connection error;
     * refreshContent shows the loading row while it is false.
     */
    protected boolean dataLoaded;
    /**
     * Set together with dataLoaded on failure, so refreshContent shows the error view instead of
     * the list.
     */
    protected boolean connectionError;
    /**
     * Guards updateState so that only its first call after a reset sends a request.
     */
    private boolean requested;
    View headerHolder;
    TextView headerText;
    View arrow;
    ViewGroup changesHolder;
    View changesView;
    ImageView bellIcon;

    private void initViews() {
        changesView = findViewInContent(R.id.changes);
        bellIcon = (ImageView) findViewInContent(R.id.image);

        headerHolder = findViewInContent(R.id.header_holder);
        headerText = (TextView) findViewInContent(R.id.header);
        // The whole header row toggles the list, not just the arrow.
        headerHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });

        arrow = findViewInContent(R.id.arrow);

        changesHolder = (ViewGroup) findViewInContent(R.id.changes_holder);
    }

    /**
     * Builds a header such as "Title (3)" from the string resource and the list size, using 0 for
     * a null list. When there is at least one change, the "(3)" part is drawn red and bold and the
     * bell switches to its red variant. That part runs from the first '(' through the first ')'.
     * Otherwise the header is plain text and the bell is the normal one.
     */
    private void updateHeader() {
        String text = getString(R.string.event_detail_section_changes_header) + " (" + (changes == null ? "0" : changes.size()) + ")";
        if (hasChanges(changes)) {
            Spannable span = new SpannableString(text);
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_red)),
                    text.indexOf('('),
                    text.indexOf(')') + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                    text.indexOf('('),
                    text.indexOf(')') + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            headerText.setText(span);
        } else {
            headerText.setText(text);
        }

        if (hasChanges(changes)) {
            bellIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_ring_bell_red));
        } else {
            bellIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_ring_bell));
        }
    }


    /**
     * Rotates the arrow, expands the holder over 100 ms, marks changesView selected and starts
     * scrolling it into view. The arrow's selected state is set only when the rotation ends, right
     * after clearAnimation drops the animated pose.
     */
    private void expand() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_upside_down_animation);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                arrow.clearAnimation();
                arrow.setSelected(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        arrow.startAnimation(rotateAnimation);

        ExpandCollapseAnimation.expand(changesHolder, 100);

        changesView.setSelected(true);

        scrollToChanges();
    }

    /**
     * Scrolls the enclosing NestedScrollView so that the top edge of changesView lands at the top.
     * The loop stops after adding the top of the scroll view's direct child, which gives the
     * offset within the scrolled content. If there is no such ancestor, temp ends as null and
     * nothing scrolls. The duration grows with distance: a pxToDp result of 500 gives 100 ms.
     */
    private void scrollToChanges() {
        if (changesView != null) {
            View temp = changesView;
            int scrollTarget = 0;

            // Sum the offsets up to the enclosing NestedScrollView
            do {
                scrollTarget = scrollTarget + temp.getTop();
                temp = (View) temp.getParent();
            } while (temp != null && !(temp instanceof NestedScrollView));

            int animationDuration = DateFormatUtils.pxToDp(getContext(), scrollTarget);
            animationDuration = animationDuration / 5;

            if (temp != null) {
                ObjectAnimator animator = ObjectAnimator.ofInt(temp, "scrollY", scrollTarget).setDuration(animationDuration);
                animator.start();
            }
        }
    }

    /**
     * Holder visibility serves as the expanded flag. collapse sets GONE only in its finish
     * callback, so the flag flips when the collapse animation ends.
     */
    private void toggle() {
        if (changesHolder.getVisibility() == View.VISIBLE) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * True only for a non-null list with at least one entry.
     */
    private boolean hasChanges(ArrayList<ChangeCancelation> changes) {
        return changes != null && changes.size() != 0;
    }

    /**
     * Mirrors expand, with the same rotation resource and a 100 ms collapse. The arrow and the
     * selected flags reset when the rotation ends. The holder becomes GONE only when the collapse
     * finishes, and toggle checks that state on the next tap.
     */
    private void collapse() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_upside_down_animation);

        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                arrow.clearAnimation();
                arrow.setSelected(false);

                changesHolder.setSelected(false);
                changesView.setSelected(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        arrow.startAnimation(rotateAnimation);

        ExpandCollapseAnimation.collapse(changesHolder, 100, new ExpandCollapseAnimation.CollapseListener() {
            @Override
            public void onCollapseFinish() {
                changesHolder.setVisibility(View.GONE);
                changesHolder.setSelected(false);
            }
        });

    }

    /**
     * Error row with a reload button, drawn on the dark default background. Reload clears all
     * three flags, so updateState treats the call as a first one: it sends a new request and,
     * because dataLoaded is false, shows the loading row.
     */
    private View createErrorView() {
        View errorView = getLayoutInflater().inflate(R.layout.screen_error_connection, changesHolder, false);
        errorView.setBackgroundResource(R.color.default_background_color_dark);
        errorView.findViewById(R.id.connection_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requested = false;
                connectionError = false;
                dataLoaded = false;
                updateState();
            }
        });

        return errorView;
    }

    /**
     * Rebuilds the holder from scratch on every call. The order of precedence is the loading row
     * while no response has been handled, then the error view, then the empty view for a null or
     * empty list, and otherwise one row per change in list order.
     */
    private void refreshContent() {
        changesHolder.removeAllViews();

        if (!dataLoaded) {
            changesHolder.addView(createLoadingView());
        } else if (connectionError) {
            changesHolder.addView(createErrorView());
        } else {
            if (changes == null || changes.isEmpty()) {
                changesHolder.addView(createEmptyView());
            } else {
                for (final ChangeCancelation change : changes) {
                    int i = changesHolder.getChildCount();
                    changesHolder.addView(createChangeView(change));
                }
            }
        }

    }

    private View createEmptyView() {
        return getLayoutInflater().inflate(R.layout.event_detail_section_changes_empty_view, changesHolder, false);
    }

    /**
     * Inflates one change row. The time line is filled only for a positive published timestamp;
     * otherwise the layout's default text stays.
     */
    private View createChangeView(final ChangeCancelation change) {
        View changeView = getLayoutInflater().inflate(R.layout.event_detail_section_changes_change_item, changesHolder, false);

        TextView timeText = (TextView) changeView.findViewById(R.id.time);
        if (change.getPublished() > 0) {
            timeText.setText(DateFormatUtils.formatDate(change.getPublished(), "d.M.yyyy HH:mm"));
        }

        TextView desc = (TextView) changeView.findViewById(R.id.text);

        // The row text prefers a non-empty title, then a non-empty abstract, and falls back to the
        // full text. Html.fromHtml(...).toString() reduces it to plain text.
        String text = change.getTitle() != null && !change.getTitle().isEmpty() ? change.getTitle() :
                change.getTextAbstract() != null && !change.getTextAbstract().isEmpty() ? change.getTextAbstract() : change.getText();

        desc.setText(Html.fromHtml(text).toString());

        // A tap always opens the full text, whatever summary the row shows.
        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuavaniaHtmlContentDialogActivity.startFromView(ChangesSection.this, change.getText());
            }
        });

        return changeView;
    }

    private View createLoadingView() {
        return getLayoutInflater().inflate(R.layout.event_detail_section_changes_loading, changesHolder, false);
    }

    /**
     * Turns each response outcome into the shared flags and then calls updateState, which redraws
     * the header and the list.
     */
    private class ChangesResponseHandler extends ChangesResponseBase {
        public ChangesResponseHandler(Response response) {
            super(response);
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();

            connectionError = true;
            dataLoaded = true;

            updateState();
        }

        @Override
        protected void onStatusError(ResultStatus status) {
            super.onStatusError(status);

            // NoRecords means a loaded empty list, not an error. Other statuses show the error
            // view with its retry option.
            if (status == ResultStatus.NoRecords) {
                changes = new ArrayList<>();
                dataLoaded = true;

                updateState();
            } else {
                connectionError = true;
                dataLoaded = true;

                updateState();
            }
        }

        @Override
        protected void onSuccess(ResponseObject response) {
            // The request was built with ChangeCancelationWrapper.class, so the returned object is
            // cast to that wrapper, and its items replace the list.
            ChangeCancelationWrapper item = (ChangeCancelationWrapper) response.getReturnedObject();
            changes = item.getItems();
            connectionError = false;
            dataLoaded = true;

            updateState();
        }
    }

    protected String buildUrl() {
        return changesUrl.replace("{eventId}", String.valueOf(getEvent().getEventOutId()));
    }

    /**
     * Protected factory, so onResponse can hand the response to another handler subclass.
     */
    protected ChangesResponseBase createResponseHandler(Response response) {
        return new ChangesResponseHandler(response);
    }

    /**
     * Adds the code of the event's locality as a query parameter on top of the built URL; the
     * reply arrives through onResponse.
     */
    protected void requestChanges() {
        Request request = new Request(buildUrl(), ChangeCancelationWrapper.class);
        request.appendQuery("locality", getEvent().getLocality().getCode());

        makeRequest(request);
    }

    /**
     * The first call after a reset sends the request, sets requested and shows the content at once
     * without touching the header. Later calls come from the response handlers. They return early
     * once the fragment is detached or has no activity, because the header and the list need
     * resources and a context.
     */
    protected void updateState() {
        if (!requested) {
            requestChanges();

            requested = true;

            refreshContent();
        } else {
            if (!isAdded() || getActivity() == null) {
                return;
            }

            updateHeader();

            refreshContent();
        }
    }

    @Override
    protected void populate() {
        setContentLayout(R.layout.event_detail_section_changes);

        initViews();
        updateState();
    }

    @Override
    public void refresh() {
        if (isFragmentReady()) {
            // Clearing requested makes updateState send a new request. dataLoaded and
            // connectionError keep their last values, so the previous list or error stays on
            // screen until the new response arrives.
            requested = false;

            updateState();
        }
    }

    @Override
    public void onResponse(Response response) {
        // Wraps each response in a new handler from createResponseHandler and processes it.
        createResponseHandler(response).process();
    }

    /**
     * Common base for change response handlers, so createResponseHandler can return any subclass
     * of the queue's EmptyResponseProcessor.
     */
    protected abstract class ChangesResponseBase extends RequestQueue.EmptyResponseProcessor {
        public ChangesResponseBase(Response response) {
            super(response);
        }
    }
}
