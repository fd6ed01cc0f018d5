/*
 * Builds and drives a timeline filter panel with date presets, custom since and till bounds,
 * top-level categories with their subcategories, special venues and regions, all editing one
 * shared EventsData.FilterSettings object. The settings come from the FilterListener in
 * onContentReady or from setFilterSettings, and each edit is reported back through
 * notifyFilterChanged with that same object. refreshViews inflates the layout and binds the date
 * views only on its first run, then rebuilds every section from the settings, loading category
 * colours before any category row is built. Dates arrive from an in-place picker dialog or from a
 * dialog activity through onActivityResult, keyed by request code.
 */
package sk.quavania.android.fragments.timeline;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import sk.quavania.android.R;
import sk.quavania.android.activities.TimelineFilterDateDialogActivity;
import sk.quavania.android.app.AppBaseFragment;
import sk.quavania.android.app.AppCategory;
import sk.quavania.android.app.AppThemeUtils;
import sk.quavania.android.entities.EventsData;
import sk.quavania.android.purchase.entities.Event.EventCategory;
import sk.quavania.android.purchase.entities.Venue.Region;
import sk.quavania.android.purchase.entities.Venue.Venue;
import sk.quavania.android.ui.calendar.DatePickerDialog;
import sk.quavania.library.font.TypefaceCache;
import sk.quavania.library.ui.animations.ExpandCollapseAnimation;
import sk.quavania.library.ui.widget.EditText;
import sk.quavania.library.ui.widget.HexagonButton;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.DateFormatUtils;

public class TimelineFilterFragment extends AppBaseFragment {

    /**
     * Per top-level category colours filled by loadCategoryColors: selectedColors holds the accent
     * colour, dimmedColors the primary mixed toward dark grey and lightColors the primary mixed
     * toward white. Reading a category missing from these maps unboxes null and throws, so they
     * must be loaded for the same category list before any row is built.
     */
    HashMap<EventCategory, Integer> primaryColors = new HashMap<>();
    HashMap<EventCategory, Integer> selectedColors = new HashMap<>();
    HashMap<EventCategory, Integer> dimmedColors = new HashMap<>();
    HashMap<EventCategory, Integer> lightColors = new HashMap<>();

    /**
     * Supplies the initial settings and receives every change; while it is null, changes are not
     * reported anywhere.
     */
    private FilterListener listener;

    /**
     * Settings object edited in place by every click handler; bindDateViews and the row builders
     * read it directly, so it has to be non-null before refreshViews runs.
     */
    EventsData.FilterSettings filterSettings;

    /**
     * Becomes true at the end of the first refreshViews; until then the layout is inflated and the
     * date views are looked up and wired, and afterwards they are reused.
     */
    private boolean initialized;


    private View dateSection;
    private TextView dateSummary;
    View todayOption;
    View weekOption;
    View monthOption;
    View sinceOption;
    View ownOption;
    View ownInputs;
    EditText tillInput;
    EditText sinceInput;

    private ViewGroup contentHolder;

    /**
     * Treats the five date options as a radio group that can also be unchecked. The prior
     * selection is read before every option is cleared, so clicking an already selected row ends
     * with nothing selected and both bounds removed.
     */
    private OnClickListener optionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isChecked = v.isSelected();

            todayOption.setSelected(false);
            weekOption.setSelected(false);
            monthOption.setSelected(false);
            sinceOption.setSelected(false);
            ownOption.setSelected(false);

            //Click on the "Since" option
            if (v.getId() == R.id.select_date_option_since) {

                if (!isChecked) {
                    // Opens the picker with the occupied dates from the events data and today as
                    // the initial date; the callback runs later, after the lines below have
                    // already cleared both bounds and notified the listener.
                    new DatePickerDialog().showWithDates(getChildFragmentManager(), getApp().getEventsData().getOccupiedDates(), new Date(), new DatePickerDialog.DateSelectListener() {
                        @Override
                        public void onDateSelected(Date date) {
                            long newTime = date.getTime();
                            // The start is stored at once; the check below either removes it again
                            // or stores the same value a second time.
                            filterSettings.setFromDate(date.getTime());

                            // a zero or past date clears the start date
                            if (newTime == 0 || DateFormatUtils.isPastDate(new Date(newTime))) {
                                // Example: choosing yesterday removes the start and leaves Since
                                // unselected, so the filter ends with no bounds at all, since the
                                // end was cleared when the dialog opened.
                                filterSettings.removeFromDate();
                                sinceOption.setSelected(false);

                            } else {
                                filterSettings.setFromDate(newTime);
                                // formatTimestamp takes seconds as an int, so the milliseconds are
                                // divided by 1000 first; 1,700,000,000,000 ms becomes
                                // 1,700,000,000 s, which fits in an int.
                                String formattedDate = DateFormatUtils.formatTimestamp((int) (filterSettings.getFromDate() / 1000L), "d.M.yyyy");

                                sinceInput.setText(formattedDate);
                                sinceOption.setSelected(true);

                            }
                            notifyFilterChanged();
                        }
                    });

                    //until the user chooses a date, both bounds are cleared
                    filterSettings.removeFromDate();
                    filterSettings.removeToDate();
                    notifyFilterChanged();


                } else {

                    //deselecting "Since" clears both bounds
                    filterSettings.removeFromDate();
                    sinceInput.setText(DateFormatUtils.formatTimestamp((int) filterSettings.getFromDate(), "d.M.yyyy"));

                    filterSettings.removeToDate();
                    tillInput.setText(DateFormatUtils.formatTimestamp((int) filterSettings.getToDate(), "d.M.yyyy"));

                    notifyFilterChanged();
                }

            }  else {
                // Any other option: selecting it applies its preset through selectDateOption,
                // while clicking the one already selected leaves every row cleared and drops both
                // bounds.
                if (!isChecked) {
                    selectDateOption(v);
                } else {

                    filterSettings.removeFromDate();
                    filterSettings.removeToDate();
                    notifyFilterChanged();
                }
            }
        }
    };

    /**
     * Opens the date dialog activity with the current start as the initial value; its result comes
     * back to onActivityResult under request code 111.
     */
    private OnClickListener sinceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TimelineFilterDateDialogActivity.start(TimelineFilterFragment.this, filterSettings.getFromDate(), 111);
        }
    };

    /**
     * Same as the since input but for the end bound, returning under request code 112.
     */
    private OnClickListener tillClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            TimelineFilterDateDialogActivity.start(TimelineFilterFragment.this, filterSettings.getToDate(), 112);
        }
    };

    /**
     * Toggles one category, top-level or subcategory, in the settings and mirrors the state on its
     * row: the selected flag, title typeface id 15 when selected and 13 when not, and the
     * checkmark where present. The subcategory list is rebuilt after each toggle because it is
     * built from filterSettings.getTopLevelCategories(), which the toggle may change.
     */
    private class CategoryClickListener implements OnClickListener {

        EventCategory category;

        public CategoryClickListener(EventCategory category) {

            this.category = category;
        }

        @Override
        public void onClick(View view) {

            if (view.isSelected()) {
                view.setSelected(false);
                ((TextView) view.findViewById(R.id.title)).setTypeface(TypefaceCache.getTypeface(getContext(), 13));
                filterSettings.remove(getApp().getEventsData(), category);

                // The null check lets this listener also serve rows whose layout has no checkmark
                // view, where the lookup returns null.
                View icon = view.findViewById(R.id.checkmark);
                if (icon != null) {
                    icon.setVisibility(View.GONE);
                }

            } else {
                view.setSelected(true);
                ((TextView) view.findViewById(R.id.title)).setTypeface(TypefaceCache.getTypeface(getContext(), 15));
                filterSettings.add(getApp().getEventsData(), category);
                View icon = view.findViewById(R.id.checkmark);
                if (icon != null) {
                    icon.setVisibility(View.VISIBLE);
                }
            }

            notifyFilterChanged();

            populateSubcategories();
        }
    }


    /**
     * Same toggle pattern as categories, applied to a region; onSelectionChanged runs after the
     * listener has been told.
     */
    private class RegionClickListener implements OnClickListener {

        Region region;

        public RegionClickListener(Region region) {

            this.region = region;
        }

        @Override
        public void onClick(View view) {
            if (view.isSelected()) {
                view.setSelected(false);
                filterSettings.remove(getApp().getEventsData(), region);
            } else {
                view.setSelected(true);
                filterSettings.add(getApp().getEventsData(), region);
            }

            notifyFilterChanged();
            onSelectionChanged();
        }
    }

    /**
     * Same toggle pattern as regions, applied to a special venue.
     */
    private class VenueClickListener implements OnClickListener {

        Venue venue;

        public VenueClickListener(Venue venue) {

            this.venue = venue;
        }

        @Override
        public void onClick(View view) {
            if (view.isSelected()) {
                view.setSelected(false);
                filterSettings.remove(getApp().getEventsData(), venue);
            } else {
                view.setSelected(true);
                filterSettings.add(getApp().getEventsData(), venue);
            }

            notifyFilterChanged();
            onSelectionChanged();
        }
    }


    /**
     * Rebuilds the top-level category rows from scratch, removing old rows first so repeated
     * refreshes don't duplicate them.
     */
    private void populateCategories() {

        ViewGroup container = (ViewGroup) findView(R.id.categories_holder);
        container.removeAllViews();
        List<EventCategory> categories = getApp().getEventsData().getTopLevelCategories();

        for (EventCategory category : categories) {

            View view = createCategoryView(category, container);
            container.addView(view);

        }
    }

    /**
     * The hexagon tints through a ColorStateList built from the colour maps, so loadCategoryColors
     * must already have run for this category.
     */
    private View createCategoryView(EventCategory category, ViewGroup parent) {
        View view = getLayoutInflater().inflate(R.layout.timeline_filter_fragment_group_categories_parent_category_item, parent, false);

        HexagonButton imageView = (HexagonButton) view.findViewById(R.id.image);

        imageView.setImageResource(AppCategory.findCategory(category).getIconFilterResId());
        // States are matched in order and the first match wins; the empty array matches every
        // state, so it must stay last. Example: a pressed row shows the accent colour, a selected
        // but not pressed row the primary colour, and any other row the dimmed one.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{},
        };

        int[] colors = new int[] {
                selectedColors.get(category),
                primaryColors.get(category),
                dimmedColors.get(category)
        };

        ColorStateList csl = new ColorStateList(states, colors);

        imageView.setColor(csl);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(category.getName());

        view.setOnClickListener(new CategoryClickListener(category));

        // Unlike the region, venue and subcategory builders, this one accepts null settings and
        // then draws the row unselected.
        if (filterSettings != null && filterSettings.isSelected(getApp().getEventsData(), category)) {
            view.setSelected(true);
            title.setTypeface(TypefaceCache.getTypeface(getContext(), 15));
        } else {
            view.setSelected(false);
            title.setTypeface(TypefaceCache.getTypeface(getContext(), 13));
        }

        return view;
    }

    private View createRegionView(Region region, ViewGroup parent) {
        // Inflates against contentHolder for layout params without attaching; the caller adds the
        // row to its container.
        View view = getLayoutInflater().inflate(R.layout.timeline_filter_fragment_group_places_parent_place_item, contentHolder, false);
        ((TextView) view.findViewById(R.id.title)).setText(region.getName());

        view.setOnClickListener(new RegionClickListener(region));

        // Only the selected flag is set here; otherwise the row keeps its inflated default.
        if (filterSettings.isSelected(getApp().getEventsData(), region)) {
            view.setSelected(true);
        }

        return view;
    }

    /**
     * Shows the places section and rebuilds one row per region, replacing rows from an earlier
     * refresh.
     */
    private void populateRegions() {

        View places = findView(R.id.places);
        places.setVisibility(View.VISIBLE);

        ViewGroup container = (ViewGroup) findView(R.id.places_holder);
        container.removeAllViews();

        List<Region> regions = getApp().getEventsData().getRegions();
        for (Region item : regions) {

            View view = createRegionView(item, container);
            container.addView(view);
        }
    }

    private View createVenueView(Venue venue, ViewGroup parent) {
        View view = getLayoutInflater().inflate(R.layout.timeline_filter_fragment_group_places_parent_place_item, contentHolder, false);
        ((TextView) view.findViewById(R.id.title)).setText(venue.getName());

        view.setOnClickListener(new VenueClickListener(venue));

        if (filterSettings.isSelected(getApp().getEventsData(), venue)) {
            view.setSelected(true);
        }
        return view;
    }

    /**
     * When the events data has no special venues, null or empty, the section is left as it is;
     * otherwise it is shown and its rows rebuilt.
     */
    private void populateSpecialVenues() {

        if (getApp().getEventsData().getSpecialVenues() == null || getApp().getEventsData().getSpecialVenues().size() == 0) {
            return;
        }

        View places = findView(R.id.special_venues);
        places.setVisibility(View.VISIBLE);

        ViewGroup container = (ViewGroup) findView(R.id.special_venues_holder);
        container.removeAllViews();

        List<Venue> items = getApp().getEventsData().getSpecialVenues();
        for (Venue item : items) {

            View view = createVenueView(item, container);
            container.addView(view);
        }
    }

    /**
     * Returns the last second of the current month, shifted by the local UTC offset. Example: on
     * the 14th of a 30-day month the calendar moves to the 1st at midnight, then to the 1st of
     * next month, then back one second to the 30th at 23:59:59; in a zone at UTC+1 another
     * 3,600,000 ms are added.
     */
    private long getMonthEndMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.SECOND, -1);
        return calendar.getTimeInMillis() + getUtcOffsetMillis(calendar.getTimeInMillis());
    }

    /**
     * Returns the last second of the week, shifted by the local UTC offset. DAY_OF_WEEK 6 is
     * Calendar.FRIDAY, so the calendar moves to that week's Friday at midnight, adds three days
     * and steps back one second to Sunday 23:59:59. Example with a Monday-first week: from a
     * Wednesday it goes to Friday of the same week, then Monday 00:00, then Sunday 23:59:59.
     */
    private long getWeekEndMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        calendar.set(Calendar.DAY_OF_WEEK, 6);
        calendar.add(Calendar.DATE, 3);
        calendar.add(Calendar.SECOND, -1);
        return calendar.getTimeInMillis() + getUtcOffsetMillis(calendar.getTimeInMillis());
    }

    /**
     * Sums the zone and daylight-saving offsets in force at the given instant, so a summer instant
     * includes the DST hour and a winter one does not.
     */
    private long getUtcOffsetMillis(long ofMillis) {
        Calendar offsetCalendar = Calendar.getInstance();
        offsetCalendar.setTimeInMillis(ofMillis);
        return offsetCalendar.get(Calendar.ZONE_OFFSET) + offsetCalendar.get(Calendar.DST_OFFSET);
    }

    /**
     * Takes midnight today, adds one day and steps back one second, giving 23:59:59 of the current
     * date, then adds the UTC offset.
     */
    private long getTomorrowEndMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.SECOND, -1);
        return calendar.getTimeInMillis() + getUtcOffsetMillis(calendar.getTimeInMillis());
    }

    /**
     * Midnight at the start of today plus the UTC offset. bindDateViews compares stored bounds to
     * this value, so a preset stored on an earlier day no longer matches and is shown as custom
     * dates.
     */
    private long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Adding the offset makes the value read as local wall-clock time when treated as UTC;
        // every boundary helper applies the same shift, which keeps the equality checks in
        // bindDateViews consistent.
        return calendar.getTimeInMillis() + getUtcOffsetMillis(calendar.getTimeInMillis());
    }

    /**
     * Recomputes the four colour maps for the current top-level categories, clearing them first so
     * categories that are gone leave no entries.
     */
    private void loadCategoryColors() {

        primaryColors.clear();
        selectedColors.clear();
        dimmedColors.clear();
        lightColors.clear();


        List<EventCategory> categories = getApp().getEventsData().getTopLevelCategories();
        ArgbEvaluator evaluator = new ArgbEvaluator();

        for (EventCategory category : categories) {

            AppCategory appCategory = AppCategory.findCategory(category);

            int primaryColor = ContextCompat.getColor(getContext(), appCategory.getPrimaryColor());
            int selectedColor = ContextCompat.getColor(getContext(), appCategory.getAccentColor());

            int fromColor = ContextCompat.getColor(getContext(), R.color.default_grey_dark);

            // ArgbEvaluator blends from its first colour toward its second, so 0.9 gives a colour
            // 90% of the way to dark grey; the light colour below is 70% of the way from the
            // primary to white.
            int dimmed = (int) evaluator.evaluate(0.9f, primaryColor, fromColor);

            int whiteColor = ContextCompat.getColor(getContext(), R.color.default_white);

            int light = (int) evaluator.evaluate(0.7f, primaryColor, whiteColor);
            primaryColors.put(category, primaryColor);
            selectedColors.put(category, selectedColor);
            dimmedColors.put(category, dimmed);
            lightColors.put(category, light);
        }
    }

    /**
     * Shows the today label when there is no start date, otherwise the start as d.M.yyyy after
     * converting milliseconds to the seconds formatTimestamp takes.
     */
    private void updateDateSummary() {

        if (filterSettings == null || filterSettings.getFromDate() == 0) {

            String value = getString(R.string.timeline_filter_section_date_value_today);
            dateSummary.setText(value);

        } else {
            String textValue = DateFormatUtils.formatTimestamp((int) (filterSettings.getFromDate() / 1000L), "d.M.yyyy");
            dateSummary.setText(textValue);
        }
    }

    /**
     * Hands the same mutable settings object to the listener after each edit; with no listener the
     * change stays local.
     */
    private void notifyFilterChanged() {
        if (listener != null) {
            listener.onFilterSettingsChanged(filterSettings);
        }
    }

    /**
     * Uses the same animation argument, 70, as collapseOwnInputs.
     */
    private void expandOwnInputs() {
        ExpandCollapseAnimation.expand(ownInputs, 70);
    }

    /**
     * Replaces filterSettings with the listener's object; without a listener the current value is
     * kept.
     */
    private void loadFilterSettings() {
        if (listener != null) {
            filterSettings = listener.getFilterSettings();
        }
    }

    /**
     * Makes target the only selected date option and applies its bounds. A null target just clears
     * all five options, which bindDateViews relies on before marking the own option itself.
     */
    private void selectDateOption(View target) {

            todayOption.setSelected(false);
            weekOption.setSelected(false);
            monthOption.setSelected(false);
            sinceOption.setSelected(false);
            ownOption.setSelected(false);

            if (target == null) {
                return;
            }

            target.setSelected(true);

            // Choosing the own option removes both bounds and resets the input texts; the user
            // then sets them through the since and till inputs, whose results arrive as request
            // codes 111 and 112.
            if (target.getId() == R.id.select_date_option_own) {
                toggleOwnInputs();

                filterSettings.removeFromDate();
                sinceInput.setText(DateFormatUtils.formatTimestamp((int) filterSettings.getFromDate(), "d.M.yyyy"));

                filterSettings.removeToDate();
                tillInput.setText(DateFormatUtils.formatTimestamp((int) filterSettings.getToDate(), "d.M.yyyy"));

                notifyFilterChanged();


            } else {

                tillInput.setText(DateFormatUtils.formatTimestamp((int) (filterSettings.getToDate() / 1000L), "d.M.yyyy"));

                // Today, week and month all start at today's midnight and differ only in the end:
                // end of today, end of the week or end of the month. Since keeps the current start
                // and drops the end.
                if (target.getId() == R.id.select_date_option_today) {
                    filterSettings.setFromDate(getTodayStartMillis());
                    filterSettings.setToDate(getTomorrowEndMillis());

                } else if (target.getId() == R.id.select_date_option_week) {
                    filterSettings.setFromDate(getTodayStartMillis());
                    filterSettings.setToDate(getWeekEndMillis());

                } else if (target.getId() == R.id.select_date_option_month) {
                    filterSettings.setFromDate(getTodayStartMillis());
                    filterSettings.setToDate(getMonthEndMillis());

                } else if (target.getId() == R.id.select_date_option_since) {
                    sinceOption.setSelected(true);
                    filterSettings.removeToDate();
                }

                notifyFilterChanged();
            }

            // Leaving the own option hides its inputs if they are showing; the own option itself
            // toggles them above.
            if (target.getId() != R.id.select_date_option_own && ownInputs.getVisibility() == View.VISIBLE) {
                collapseOwnInputs();
            }

    }

    private void onSelectionChanged() {

    }

    /**
     * Flips the custom inputs based on their current visibility, so repeated clicks on the own
     * option alternate between expanded and collapsed.
     */
    private void toggleOwnInputs() {
        if (ownInputs.getVisibility() == View.VISIBLE) {
            collapseOwnInputs();
        } else {
            expandOwnInputs();
        }
    }

    private void collapseOwnInputs() {
        ExpandCollapseAnimation.collapse(ownInputs, 70);
    }

    /**
     * Contract with the host: it provides the settings object and is told after each change.
     */
    public interface FilterListener {

        EventsData.FilterSettings getFilterSettings();

        void onFilterSettingsChanged(EventsData.FilterSettings filterSettings);
    }

    public void setListener(FilterListener listener) {

        this.listener = listener;
    }


    /**
     * Builds the panel only if the listener supplied settings; otherwise it is built later, once
     * setFilterSettings provides them.
     */
    @Override
    public void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        loadFilterSettings();

        if (filterSettings != null) {
            refreshViews();
        }


    }

    /**
     * Colours are loaded first because both the category and the subcategory builders read the
     * colour maps.
     */
    private void reloadFilterViews() {

        loadCategoryColors();
        populateCategories();
        populateSubcategories();
    }


    /**
     * Returns null for an unselected child whose top category cannot be found, and the caller
     * skips it. A selected child takes its theme's primary colour, an unselected one the light
     * colour of its parent top category.
     */
    private View createSubcategoryView(EventCategory category, ViewGroup parent) {

        View view = getLayoutInflater().inflate(R.layout.timeline_filter_fragment_group_categories_children_category_item, parent, false);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(category.getName());

        view.setOnClickListener(new CategoryClickListener(category));

        if (filterSettings.isSelected(getApp().getEventsData(), category)) {
            view.setSelected(true);
            title.setTypeface(TypefaceCache.getTypeface(getContext(), 15));
            view.findViewById(R.id.checkmark).setVisibility(View.VISIBLE);

            AppThemeUtils.Themes theme = AppThemeUtils.getThemeForCategory(getContext(), category);
            title.setTextColor(getResources().getColor(theme.getPrimaryColorResId()));

        } else {
            view.setSelected(false);
            title.setTypeface(TypefaceCache.getTypeface(getContext(), 13));

            EventCategory parentCategory = getApp().getEventsData().getTopCategoryForCategory(category);
            if (parentCategory == null) {
                return null;
            }

            int lightColor = lightColors.get(parentCategory);
            title.setTextColor(lightColor);
        }

        return view;
    }

    /**
     * Lists the children of each top-level category the settings report, replacing earlier rows;
     * with none reported the holder stays empty.
     */
    private void populateSubcategories() {

        ViewGroup container = (ViewGroup) findView(R.id.subcategories_holder);
        container.removeAllViews();

        for (EventCategory topCategory : filterSettings.getTopLevelCategories()) {
            List<EventCategory> children = getApp().getEventsData().getCategoryChildren(topCategory);

            for (EventCategory child : children) {
                View view = createSubcategoryView(child, container);
                if (view == null) {
                    continue;
                }

                container.addView(view);
            }
        }
    }

    /**
     * Does nothing until the app has events data, so the layout is not inflated and initialized
     * stays false until a later call succeeds.
     */
    private void refreshViews() {
        if (getApp().getEventsData() == null) {
            return;
        }

        if (!initialized) {
            setContentLayout(R.layout.timeline_filter_fragment_main);
            contentHolder = (ViewGroup) findView(R.id.content);
        }


        // Date views are bound before the other sections are rebuilt, and initialized is set only
        // at the end, so the first-run steps in bindDateViews still run during this call.
        bindDateViews();

        reloadFilterViews();

        populateSpecialVenues();
        populateRegions();

        initialized = true;
    }

    /**
     * Looks up and wires the date views on the first run only, then maps the stored bounds to an
     * option. Both bounds matching a preset select it; both set but matching none, or only an end
     * set, select the own option with its inputs shown; only a start selects Since; neither
     * selects nothing. Example: start at today's midnight and end at 23:59:59 today selects Today.
     */
    private void bindDateViews() {
        if (!initialized) {

            dateSection = findView(R.id.section_date_select);
            dateSection.setVisibility(View.VISIBLE);

            todayOption = findView(R.id.select_date_option_today);
            weekOption = findView(R.id.select_date_option_week);
            monthOption = findView(R.id.select_date_option_month);
            sinceOption = findView(R.id.select_date_option_since);
            ownOption = findView(R.id.select_date_option_own);
            ownInputs = findView(R.id.select_date_option_own_inputs);

            sinceInput = (EditText) findView(R.id.select_date_option_own_input_since);
            sinceInput.setOnClickListener(sinceClickListener);

            tillInput = (EditText) findView(R.id.select_date_option_own_input_till);
            tillInput.setOnClickListener(tillClickListener);

            // The custom inputs start hidden; expandOwnInputs reveals them when custom dates are
            // found or chosen.
            ownInputs.setVisibility(View.GONE);

            todayOption.setOnClickListener(optionClickListener);
            weekOption.setOnClickListener(optionClickListener);
            monthOption.setOnClickListener(optionClickListener);
            ownOption.setOnClickListener(optionClickListener);
            sinceOption.setOnClickListener(optionClickListener);
        }

        if (filterSettings.getFromDate() != 0 && filterSettings.getToDate() != 0) {

            if (filterSettings.getFromDate() == getTodayStartMillis() && filterSettings.getToDate() == getTomorrowEndMillis()) {
                selectDateOption(todayOption);

            } else if (filterSettings.getFromDate() == getTodayStartMillis() && filterSettings.getToDate() == getWeekEndMillis()) {
                selectDateOption(weekOption);

            } else if (filterSettings.getFromDate() == getTodayStartMillis() && filterSettings.getToDate() == getMonthEndMillis()) {
                selectDateOption(monthOption);

            } else {
                selectDateOption(null);
                ownOption.setSelected(true);
                if (ownInputs.getVisibility() != View.VISIBLE) {
                    expandOwnInputs();
                }
                sinceInput.setText(DateFormatUtils.formatTimestamp((int) (filterSettings.getFromDate() / 1000L), "d.M.yyyy"));
                tillInput.setText(DateFormatUtils.formatTimestamp((int) (filterSettings.getToDate() / 1000L), "d.M.yyyy"));
            }

        } else if (filterSettings.getFromDate() != 0 && filterSettings.getToDate() == 0) {
            selectDateOption(sinceOption);
        } else if (filterSettings.getFromDate() == 0 && filterSettings.getToDate() == 0) {
            selectDateOption(null);
        } else {
            selectDateOption(null);
            ownOption.setSelected(true);
            if (ownInputs.getVisibility() != View.VISIBLE) {
                expandOwnInputs();
            }
            if (filterSettings.getFromDate() != 0) {
                sinceInput.setText(DateFormatUtils.formatTimestamp((int) (filterSettings.getFromDate() / 1000L), "d.M.yyyy"));
            }
            if (filterSettings.getToDate() != 0) {
                tillInput.setText(DateFormatUtils.formatTimestamp((int) (filterSettings.getToDate() / 1000L), "d.M.yyyy"));
            }
        }
    }

    /**
     * Replaces the settings object and rebuilds the panel at once; the argument must be non-null
     * because the date binding reads it.
     */
    public void setFilterSettings(EventsData.FilterSettings filterSettings) {
        this.filterSettings = filterSettings;
        refreshViews();
    }

    /**
     * Rebuilds the panel on every visibility change while settings exist, so the preset matching
     * against today's boundaries is redone.
     */
    public void onVisibilityChanged(boolean visible) {

        if (filterSettings != null) {
            refreshViews();
        }

    }

    /**
     * Routes date results by request code: 11 edits the start and the summary, 111 the since
     * input, 112 the till input and 110 the Since option; other codes go to the superclass. Codes
     * 11, 111 and 112 ignore results that are not RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // A missing EXTRA_DATE reads as 0 from the Bundle and here removes the start.
            long newTime = data.getExtras().getLong(TimelineFilterDateDialogActivity.EXTRA_DATE);
            if (newTime == 0) {
                filterSettings.removeFromDate();
            } else {
                filterSettings.setFromDate(newTime);
            }

            updateDateSummary();
            notifyFilterChanged();

        } else if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            long selectedDate  = data.getExtras().getLong(TimelineFilterDateDialogActivity.EXTRA_DATE);
            // The chosen value is stored as is, without the past-date check that code 110 applies.
            filterSettings.setFromDate(selectedDate);

            String formattedDate = DateFormatUtils.formatTimestamp((int) (filterSettings.getFromDate() / 1000L), "d.M.yyyy");
            sinceInput.setText(formattedDate);

            notifyFilterChanged();


        } else if (requestCode == 112 && resultCode == Activity.RESULT_OK) {
            long selectedDate  = data.getExtras().getLong(TimelineFilterDateDialogActivity.EXTRA_DATE);
            filterSettings.setToDate(selectedDate);

            String formattedDate = DateFormatUtils.formatTimestamp((int) (filterSettings.getToDate() / 1000L), "d.M.yyyy");
            tillInput.setText(formattedDate);

            notifyFilterChanged();


        } else if (requestCode == 110) {
            if (resultCode == Activity.RESULT_OK) {
                long newTime = data.getExtras().getLong(TimelineFilterDateDialogActivity.EXTRA_DATE);

                // a zero or past date clears the start date
                if (newTime == 0 || DateFormatUtils.isPastDate(new Date(newTime))) {
                    filterSettings.removeFromDate();
                    sinceOption.setSelected(false);

                } else {
                    filterSettings.setFromDate(newTime);

                    String formattedDate = DateFormatUtils.formatTimestamp((int) (filterSettings.getFromDate() / 1000L), "d.M.yyyy");

                    sinceInput.setText(formattedDate);

                }
                notifyFilterChanged();

            } else {

                //No date selected
                filterSettings.removeFromDate();
                // With the start already removed, reselecting Since also drops the end inside
                // selectDateOption and reports the change.
                selectDateOption(sinceOption);
            }


        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only delegates; the filter state is not written to the bundle and is taken from the listener
     * again in onContentReady.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Empties the settings in place, rebuilds every section from them, then reports the cleared
     * settings to the listener.
     */
    public void clearFilters() {

        filterSettings.clear();
        refreshViews();
        notifyFilterChanged();

    }
}
