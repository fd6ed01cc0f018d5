/*
 * Search screen that queries the performance search endpoint as the user types and lists matching
 * events page by page. Typing goes through the TextWatcher, which after a 650 ms pause posts
 * message 100 to the handler. The handler calls loadEvents, which builds a request tagged with
 * code 1300, remembers it as currentRequest and sends it. onResponse passes only the reply to
 * currentRequest to SearchResponseHandler, which fills events, advances page and clears loading
 * before updateViewState decides which of the list, empty views and error panels is shown.
 * Scrolling near the end loads further pages, and submitted or tapped searches are kept as up to
 * 10 recent entries in device preferences.
 */
package sk.quavania.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;

import sk.quavania.android.R;
import sk.quavania.android.app.App;
import sk.quavania.android.app.AppBaseActivity;
import sk.quavania.android.app.AppCategory;
import sk.quavania.android.app.AppThemeUtils;
import sk.quavania.android.app.menu.MainMenuItem;
import sk.quavania.android.purchase.entities.Event.EventSearch;
import sk.quavania.android.purchase.entities.Event.PagedEventSearch;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue.EmptyResponseProcessor;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.widget.EditText;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.RecyclerView;
import sk.quavania.library.ui.widget.Toast;
import sk.quavania.library.ui.widget.VerticalTextView;
import sk.quavania.library.utils.AppConfig;
import sk.quavania.library.utils.DateFormatUtils;
import app.preferences.PreferenceStore;

public class SearchActivity extends AppBaseActivity {

    /**
     * The {text} and {page} placeholders are filled in by loadEvents, and each page holds up to 15
     * records; the locality query parameter is appended to the request separately.
     */
    private final static String SEARCH_URL = AppConfig.API_URL + "performance/search?text={text}&page={page}&recordsPerPage=15";
    View emptyViewWaiting;
    private View errorDetail;
    private View connectionErrorDetail;
    View emptyViewNoResults;
    private View recentsTitle;
    private RecentsAdapter recentsAdapter;
    /**
     * Ordered most recent first, read from and written to the "recent_searches" preference, and
     * capped at 10 entries by addRecentSearch.
     */
    private ArrayList<String> recentSearches = new ArrayList<>();

    /**
     * Null means no search result yet, which shows the waiting view; an empty list means the
     * search found nothing. Pages are appended in the order they arrive.
     */
    private ArrayList<EventSearch> events;
    RecyclerView recyclerView;
    private SearchAdapter searchAdapter;
    View clearIcon;
    View searchIcon;
    EditText searchInput;
    /**
     * Page to request next; starts at 1 and is advanced by onSuccess only while the server reports
     * more pages.
     */
    private int page = 1;
    /**
     * Once true, the scroll listener stops asking for more pages until the next reset.
     */
    private boolean allPagesLoaded = false;
    /**
     * The two error flags take priority over every other state in updateViewState; each reload
     * button clears its own flag.
     */
    private boolean searchError = false;
    private boolean connectionError = false;
    /**
     * While true, SearchAdapter adds a loading row and the scroll listener won't start another
     * page load.
     */
    private boolean loading = false;
    /**
     * Replies are processed only when their request equals this one, so after a reset (which nulls
     * it) or a newer search, earlier replies are dropped.
     */
    private Request currentRequest;
    /**
     * Trimmed text of the latest request, kept across recreation; onCreate uses its presence to
     * tell that results are being restored.
     */
    String lastSearch;
    // Message 100 starts a search after a 650 ms pause in typing
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fewer than 3 trimmed characters cancels any pending search and clears the results.
            // For example "ab " trims to 2 characters and resets, while "abc" schedules a search.
            if (s.toString().trim().length() < 3) {
                handler.removeMessages(100);
                if (s.toString().trim().length() == 0) {
                    handler.removeMessages(100);
                    handler.sendMessageDelayed(handler.obtainMessage(102, null), 650L);
                }
                resetSearch();
            }
            else {
                // Removing the pending message first restarts the 650 ms delay on every keystroke,
                // so only the text present after the last pause gets searched.
                handler.removeMessages(100);
                handler.sendMessageDelayed(handler.obtainMessage(100, s.toString().trim()), 650L);
            }
            // The icons follow whether the resulting text is non-empty.
            if (s.length() > 0) {
                clearIcon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
            }
            else {
                clearIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    /**
     * Returns to the no-results state: clears the list and paging, forgets the current request so
     * late replies are ignored, and refreshes the views. Called for short text and by
     * loadEvents(true).
     */
    private void resetSearch() {
        events = null;
        if (searchAdapter != null)
            searchAdapter.notifyDataSetChanged();
        page = 1;
        allPagesLoaded = false;
        loading = false;
        currentRequest = null;
        searchError = false;
        connectionError = false;
        updateViewState();
    }

    /**
     * Preference store named "devicePref", used here only for the recent searches list.
     */
    private PreferenceStore getDevicePrefs() {
        return PreferenceStore.open(getAppContext(), "devicePref", Context.MODE_PRIVATE);
    }

    /**
     * Only message 100 starts a search, and it is always a fresh one from page 1; loadEvents reads
     * the text again from the input rather than from the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                loadEvents(true);
            }
        }
    };

    /**
     * Must run after setContentView with the search layout and before updateViewState, which uses
     * the views found here. Recent searches are loaded before the recents adapter is created, so
     * the title's visibility matches the stored list.
     */
    private void initViews() {
        searchInput = (EditText) findViewById(R.id.input);
        searchInput.focus();
        searchInput.addTextChangedListener(searchTextWatcher);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key searches at once instead of waiting 650 ms. Its length check
                // counts spaces, while the request itself uses the trimmed text.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchInput.getText().length() < 3) {
                        Toast.makeWarningText(getAppContext(), R.string.search_activity_minimum_text_length_warning).show();
                        return false;
                    }
                    else {
                        loadEvents(true);
                        addRecentSearch(searchInput.getText().toString());
                        hideSoftKeyboard();
                    }
                    return true;
                }
                return false;
            }
        });
        searchIcon = findViewById(R.id.icon_search);
        clearIcon = findViewById(R.id.icon_clear);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text goes through the watcher, which resets the search and swaps
                // the clear icon back to the search icon.
                searchInput.setText("");
            }
        });
        emptyViewWaiting = findViewById(R.id.empty_view_waiting);
        emptyViewNoResults = findViewById(R.id.empty_view_no_results);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getAppContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        searchAdapter = new SearchAdapter();
        recyclerView.setAdapter(searchAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(androidx.recyclerview.widget.RecyclerView recyclerView, int newState) {
                // Any change in scroll state, such as the user starting a drag, hides the
                // keyboard.
                super.onScrollStateChanged(recyclerView, newState);
                hideSoftKeyboard();
            }

            @Override
            public void onScrolled(androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
                // With 15 events and no loading row, getItemCount is 15 and the threshold is 12,
                // so the next page loads once position 12 becomes visible.
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once 80 % of the list has been reached
                if (!allPagesLoaded && !loading && (layoutManager.findLastVisibleItemPosition() >= (searchAdapter.getItemCount() * 0.8)) && !loading)
                    loadEvents(false);
            }
        });

        loadRecentSearches();

        recentsTitle = findViewById(R.id.recents_title);

        RecyclerView recentsView = (RecyclerView) findViewById(R.id.recents_recycler_view);
        final LinearLayoutManager layoutManager1 = new LinearLayoutManager(getAppContext(), LinearLayoutManager.VERTICAL, false);
        recentsView.setLayoutManager(layoutManager1);
        recentsAdapter = new RecentsAdapter();
        recentsView.setAdapter(recentsAdapter);

        // The title is shown only when at least one recent search is stored.
        if (recentSearches.isEmpty())
            recentsTitle.setVisibility(View.GONE);
        else
            recentsTitle.setVisibility(View.VISIBLE);

        errorDetail = findViewById(R.id.error_detail);
        View reload = errorDetail.findViewById(R.id.error_reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag first lets updateViewState hide the error panel;
                // loadEvents(true) restarts the search from page 1 with the current input.
                searchError = false;
                loadEvents(true);
                updateViewState();
            }
        });

        connectionErrorDetail = findViewById(R.id.connection_error_detail);
        View reloadConnection = connectionErrorDetail.findViewById(R.id.connection_reload);
        reloadConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same retry as for a search error, but for the connection error panel.
                connectionError = false;
                loadEvents(true);
                updateViewState();
            }
        });
    }

    @Override
    public MainMenuItem getSettingsTarget() {
        return MainMenuItem.search;
    }

    @Override
    public void onResponse(Response response) {
        // Code 1300 marks the search requests built in loadEvents. Other responses, and those of
        // a superseded search, are ignored here.
        if (response.getRequest().getCode() == 1300 && response.getRequest().equals(currentRequest))
            new SearchResponseHandler(response).process();
    }

    /**
     * Chooses what is visible in priority order: missing static data replaces the whole layout
     * with an error screen whose reload relaunches this activity; then connection error, then
     * search error, then loading, then no result yet, an empty result, or the filled list.
     */
    private void updateViewState() {
        if (!getBaseApp().hasStaticData()) {
            if (!getBaseApp().hasStaticData()) {
                setContentView(R.layout.screen_error_default);
                View reload = findViewById(R.id.error_reload);
                reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchActivity.start(SearchActivity.this);
                        finish();
                    }
                });
            }
        }
        else {
            // In the error branches only the panel is made visible and the other views keep their
            // last state; they are set again once both flags are clear.
            if (connectionError)
                connectionErrorDetail.setVisibility(View.VISIBLE);
            else if (searchError)
                errorDetail.setVisibility(View.VISIBLE);
            else {
                connectionErrorDetail.setVisibility(View.GONE);
                errorDetail.setVisibility(View.GONE);
                // While loading, the list is shown so its trailing loading row is visible.
                if (loading) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyViewWaiting.setVisibility(View.GONE);
                    emptyViewNoResults.setVisibility(View.GONE);
                }
                else {
                    if (events == null) {
                        emptyViewWaiting.setVisibility(View.VISIBLE);
                        emptyViewNoResults.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    else {
                        if (events.isEmpty()) {
                            emptyViewNoResults.setVisibility(View.VISIBLE);
                            emptyViewWaiting.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        else {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyViewWaiting.setVisibility(View.GONE);
                            emptyViewNoResults.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * With reset true the search starts over from page 1; with false it requests the page already
     * advanced by onSuccess. Setting loading first shows the loading row and blocks repeated
     * scroll triggers.
     */
    private void loadEvents(boolean reset) {
        if (reset)
            resetSearch();
        loading = true;
        updateViewState();
        // The trimmed input is URL-encoded, so "  rock band " becomes text=rock%20band, and page
        // is filled in from the field, giving page=1 after a reset.
        String urlString = SEARCH_URL.replace("{text}", Uri.encode(searchInput.getText().toString().trim()));
        urlString = urlString.replace("{page}", String.valueOf(page));
        // Code 1300 is the tag onResponse checks, and PagedEventSearch is the type onSuccess casts
        // the returned object to.
        Request request = new Request(urlString, 1300, 1, PagedEventSearch.class);
        request.appendQuery("locality", getBaseApp().getLocality().getServerParam());
        // Stored before makeRequest so the reply can be matched against it in onResponse.
        currentRequest = request;
        makeRequest(request);
        lastSearch = searchInput.getText().toString().trim();
    }

    /**
     * restoreState runs before initViews and updateViewState so that restored events are shown
     * straight away instead of the waiting view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDrawerHelper().init();
        restoreState(savedInstanceState);
        setContentView(R.layout.search_activity_layout);
        initViews();
        updateViewState();
        if (lastSearch != null) {
            // When results are being restored, the posted runnable runs after this setup and
            // cancels a pending message 100, such as one scheduled by the watcher when the input's
            // text is restored, so the restored results are kept instead of being fetched again.
            searchInput.post(new Runnable() {
                @Override
                public void run() {
                    handler.removeMessages(100);
                    hideSoftKeyboard();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftKeyboard();
    }

    /**
     * Restores results and paging only; the loading and error flags start out false after
     * recreation.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return;
        events = savedInstanceState.getParcelableArrayList("events");
        lastSearch = savedInstanceState.getString("lastSearch");
        page = savedInstanceState.getInt("page", 1);
        allPagesLoaded = savedInstanceState.getBoolean("allPagesLoaded", false);
        currentRequest = savedInstanceState.getParcelable("currentRequest");
    }

    /**
     * Sets the app themes before launching the activity.
     */
    public static void start(Activity activity) {
        ((App) activity.getApplicationContext()).setThemes(R.style.AppTheme, R.style.AppThemeDialogActivity);
        Intent intent = new Intent(activity, SearchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read back in restoreState.
        outState.putParcelableArrayList("events", events);
        outState.putString("lastSearch", lastSearch);
        outState.putInt("page", page);
        outState.putBoolean("allPagesLoaded", allPagesLoaded);
        outState.putParcelable("currentRequest", currentRequest);
    }

    /**
     * If the store is unavailable or the key is absent, the list stays empty.
     */
    private void loadRecentSearches() {
        PreferenceStore prefs = getDevicePrefs();
        if (prefs == null)
            return;
        String[] recents = prefs.get("recent_searches", String[].class);
        if (recents != null)
            recentSearches = new ArrayList<>(Arrays.asList(recents));
    }

    private void saveRecentSearches() {
        PreferenceStore prefs = getDevicePrefs();
        if (prefs == null)
            return;
        // Written as an array under the same key loadRecentSearches reads, then saved at once.
        prefs.put("recent_searches", recentSearches.toArray());
        prefs.save();
    }

    /**
     * An existing entry is moved to the front instead of duplicated: with [a, b, c], adding b
     * gives [b, a, c]. An eleventh distinct entry drops the oldest one from the end.
     */
    private void addRecentSearch(String search) {
        if (recentSearches.contains(search))
            recentSearches.remove(search);
        recentSearches.add(0, search);
        // Keep at most 10 recent searches
        if (recentSearches.size() > 10)
            recentSearches.remove(recentSearches.size() - 1);
        recentsAdapter.notifyDataSetChanged();
        recentsTitle.setVisibility(View.VISIBLE);
        saveRecentSearches();
    }

    /**
     * Row for one event showing its image, name, date range, cities and a category strip.
     */
    private class EventViewHolder extends RecyclerView.ViewHolder {
        private sk.quavania.library.ui.widget.TextView nameView;
        private sk.quavania.library.ui.widget.TextView datesView;
        private sk.quavania.library.ui.widget.TextView citiesView;
        private ImageView image;
        private VerticalTextView categoryView;
        private View stripView;
        private View itemView;

        public EventViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = (ImageView) itemView.findViewById(R.id.image);
            nameView = (sk.quavania.library.ui.widget.TextView) itemView.findViewById(R.id.name);
            datesView = (sk.quavania.library.ui.widget.TextView) itemView.findViewById(R.id.dates);
            citiesView = (sk.quavania.library.ui.widget.TextView) itemView.findViewById(R.id.cities);
            stripView = itemView.findViewById(R.id.strap_vertical);
            categoryView = (VerticalTextView) itemView.findViewById(R.id.category_in_strip);
        }

        /**
         * Joins city names in performance order, skipping cities whose ID has already been seen;
         * performances in cities A, B, A give "A, B".
         */
        private String formatCities(ArrayList<Performance> performances) {
            StringBuilder sbCities = new StringBuilder();
            ArrayList<Integer> ids = new ArrayList<>();
            for (Performance perf : performances) {
                if (ids.contains(perf.getVenue().getCity().getID()))
                    continue;
                if (sbCities.length() > 0)
                    sbCities.append(", ");
                sbCities.append(perf.getVenue().getCity().getName());
                ids.add(perf.getVenue().getCity().getID());
            }
            return sbCities.toString();
        }

        /**
         * One performance gives its single date; otherwise the earliest and latest begin times
         * form a range "d.M.yyyy - d.M.yyyy". Millisecond times are divided by 1000 and passed as
         * whole seconds in an int.
         */
        private String formatDates(ArrayList<Performance> performances) {
            if (performances.size() == 1)
                return DateFormatUtils.format((int) (performances.get(0).getBeginInMilliseconds() / 1000), "d.M.yyyy");
            else {
                long min = Long.MAX_VALUE;
                long max = Long.MIN_VALUE;
                for (Performance perf : performances) {
                    min = Math.min(min, perf.getBeginInMilliseconds());
                    max = Math.max(max, perf.getBeginInMilliseconds());
                }
                return DateFormatUtils.format((int) (min / 1000), "d.M.yyyy")
                        + " - "
                        + DateFormatUtils.format((int) (max / 1000), "d.M.yyyy");
            }
        }

        /**
         * Tapping the row opens the event detail and records the current input as a recent search.
         */
        public void bind(final EventSearch event, ArrayList<Performance> performances) {
            getBaseApp().loadImage(event.getImageUrl(), image);
            nameView.setText(event.getName());

            int categoryIconResId = AppThemeUtils.getThemeForCategory(getAppContext(), event.getCategory()).getIconResId();
            getResources().getColor(categoryIconResId);

            datesView.setText(formatDates(performances));
            citiesView.setText(formatCities(performances));
            // When static data is loaded, the title and strip colour come from the event's
            // top-level category; otherwise they come from the event's own category.
            AppCategory subCategory = AppCategory.findCategory(event.getCategory());
            if (getBaseApp().hasStaticData())
                subCategory = AppCategory.findCategory(getBaseApp().getStaticData().getTopCategoryForCategory(event.getCategory()));
            categoryView.setText(subCategory.getTitleResId());
            stripView.setBackgroundResource(subCategory.getPrimaryColor());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventDetailActivity.start2(SearchActivity.this, event.getEventOutId(), event.getLocality(), event.getCategory());
                    addRecentSearch(searchInput.getText().toString());
                }
            });
        }
    }

    /**
     * Progress row appended while a page loads; it has nothing to bind.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The callbacks only change the activity's state; onFinished clears loading and refreshes the
     * views, which makes any flag set by another callback visible.
     */
    private class SearchResponseHandler extends EmptyResponseProcessor {
        public SearchResponseHandler(Response response) {
            super(response);
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            connectionError = true;
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            loading = false;
            updateViewState();
        }

        @Override
        protected void onInvalidResponse() {
            super.onInvalidResponse();
            searchError = true;
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            super.onStatusError(resultStatus);
            // NoRecords counts as an empty result, so the no-results view is shown instead of the
            // error panel.
            if (resultStatus == ResultStatus.NoRecords)
                events = new ArrayList<>();
            else
                searchError = true;
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            // The first page, or a missing list, starts a new list, and later pages are appended.
            // With getPages 3, page 1 fills the list and sets page to 2; when page 3 arrives, 3 <
            // 3 fails and allPagesLoaded stops further loads.
            PagedEventSearch searchResult = (PagedEventSearch) responseObject.getReturnedObject();
            if (events == null || page == 1)
                events = new ArrayList<>();
            events.addAll(searchResult.getEventSearches());
            if (page < searchResult.getPages()) {
                allPagesLoaded = false;
                page = page + 1;
            }
            else
                allPagesLoaded = true;
            searchAdapter.notifyDataSetChanged();
        }
    }

    // View type 0 is an event row, 1 the loading row
    private class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0)
                return new EventViewHolder(getLayoutInflater().inflate(R.layout.search_item_layout, parent, false));
            else if (viewType == 1)
                return new LoadingViewHolder(getLayoutInflater().inflate(R.layout.loading, parent, false));
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only event rows are bound; the loading row has no data.
            if (getItemViewType(position) == 0) {
                EventSearch event = events.get(position);
                ArrayList<Performance> performances = event.getPerformances();
                ((EventViewHolder)holder).bind(event, performances);
            }
        }

        @Override
        public int getItemCount() {
            // The loading row counts as one extra item, so 15 events while loading gives 16.
            return (events == null ? 0 : events.size()) + (loading ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Any position at or past the end of events is the loading row while a load is
            // running.
            if (loading && position >= (events == null ? 0 : events.size()))
                return 1;
            return 0;
        }
    }

    private class RecentViewHolder extends RecyclerView.ViewHolder {
        private sk.quavania.library.ui.widget.TextView nameView;

        public RecentViewHolder(View itemView) {
            super(itemView);
            nameView = (sk.quavania.library.ui.widget.TextView) itemView.findViewById(R.id.name);
        }
    }

    private class RecentsAdapter extends RecyclerView.Adapter<RecentViewHolder> {
        @Override
        public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecentViewHolder(getLayoutInflater().inflate(R.layout.search_recents_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecentViewHolder holder, int position) {
            final String recent = recentSearches.get(position);
            holder.nameView.setText(recent);
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setText goes through the watcher and schedules message 100, so that message
                    // is removed because the search starts here directly. setSelection puts the
                    // cursor at the end of the text.
                    searchInput.setText(recent);
                    searchInput.setSelection(recent.length());
                    handler.removeMessages(100);
                    loadEvents(true);
                    hideSoftKeyboard();
                }
            });
        }

        @Override
        public int getItemCount() {
            return recentSearches == null ? 0 : recentSearches.size();
        }
    }
}
