/*
 * Shows a dialog with a month-by-month calendar pager in which the user picks a day, passing a set
 * of occupied dates and the selected date to the pager adapter. showWithDates supplies the dates,
 * the selection and a listener; adjustDialog builds the pager and wires the previous and next
 * buttons, whose visibility follows the current page. A day click forwards the date to the
 * listener and dismisses the dialog. The range, the date lists and the selection go into the saved
 * state and are read back when the dialog is recreated.
 */
package sk.quavania.android.ui.calendar;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import sk.quavania.android.R;
import sk.quavania.library.ui.dialog.DialogBase;
import sk.quavania.library.ui.dialog.DialogFragment;
import sk.quavania.library.utils.DateFormatUtils;

public class DatePickerDialog extends DialogFragment implements ViewPager.OnPageChangeListener {
    Date todayDate;
    Date minDate;
    Date maxDate;
    /**
     * Occupied dates and their yyyy-MM-dd strings are kept as parallel lists; both are sorted
     * before the range is computed.
     */
    ArrayList<Date> occupiedDates = new ArrayList<>();
    ArrayList<String> occupiedDateStrings = new ArrayList<>();
    //vybrany den
    Date selectedDate;

    View previousButton;
    View nextButton;

    sk.quavania.library.ui.widget.ViewPager viewPager;
    CalendarPagerAdapter calendarAdapter;

    DateSelectListener dateSelectListener;

    /**
     * Moves one page back with animation and refreshes the buttons; the button is invisible on the
     * first page, so it cannot be clicked there.
     */
    View.OnClickListener previousClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int prev = viewPager.getCurrentItem() - 1;
            viewPager.setCurrentItem(prev, true);
            updateNavButtons();
        }
    };
    View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int next = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(next, true);
            updateNavButtons();


        }
    };

    /**
     * Counts calendar-month steps from a to b, ignoring days: month index 10 of one year to month
     * index 1 of the next gives (1 - 10) + 12 = 3. A null argument yields 0, and b before a gives
     * a negative count.
     */
    private int monthsBetween(Date a, Date b) {
        if (a == null || b == null) {
            return 0;
        }
        Calendar cal1 = new GregorianCalendar();
        cal1.setTime(a);
        Calendar cal2 = new GregorianCalendar();
        cal2.setTime(b);
        int months = cal2.get(Calendar.MONTH) - cal1.get(Calendar.MONTH);
        int years = (cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR)) * 12;
        return years + months;
    }

    /**
     * Converts to whole seconds for DateFormatUtils and formats as yyyy-MM-dd, the form of the
     * occupied-date strings.
     */
    private String formatDate(Date date) {
        return DateFormatUtils.format((int) (date.getTime()/1000), "yyyy-MM-dd");
    }

    /**
     * Hides previous on the first page and next on the last page; with a single page both are
     * hidden.
     */
    private void updateNavButtons() {
        if (viewPager.getCurrentItem() == 0) {
            previousButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
        if (viewPager.getCurrentItem() == calendarAdapter.getCount() - 1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the dialog with the given occupied dates and selected date.
     *
     * @param occupiedDates - dates as array list of Date
     */
    public void showWithDates(FragmentManager manager, ArrayList<Date> occupiedDates,
                              Date selectedDate, DateSelectListener listener) {
        super.show(manager);
        this.occupiedDates = occupiedDates;
        // Each occupied date is appended to the string list in yyyy-MM-dd form; the list is added
        // to, not cleared.
        for (Date d : occupiedDates) {
            occupiedDateStrings.add(formatDate(d));
        }
        this.selectedDate = selectedDate;
        this.dateSelectListener = listener;
    }

    /**
     * Sorts both lists, then sets the range: minDate is the earliest occupied date if it is today
     * or later, else today; maxDate is the latest occupied date, or today when there are none.
     */
    private void initDateRange() {
        Collections.sort(occupiedDates);
        Collections.sort(occupiedDateStrings);
        // The calendar is moved to UTC before the time fields are zeroed, so todayDate is midnight
        // UTC of the current UTC day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        todayDate = cal.getTime();

        if (occupiedDates.size() != 0 && todayDate.compareTo(occupiedDates.get(0)) <= 0) {
            minDate = occupiedDates.get(0);
        } else {
            minDate = todayDate;
        }
        if (occupiedDates.size() == 0) {
            maxDate = todayDate;
        } else {
            maxDate = occupiedDates.get(occupiedDates.size() - 1);
        }
    }

    /**
     * Runs only with a saved state: every field written in onSaveInstanceState is read back under
     * the same keys; without one, the fields keep the values from showWithDates.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            minDate = new Date(savedInstanceState.getLong("minDate"));
            maxDate = new Date(savedInstanceState.getLong("maxDate"));
            occupiedDates = new ArrayList<>((ArrayList<Date>) savedInstanceState.getSerializable("occupiedDates"));
            occupiedDateStrings = new ArrayList<>((ArrayList<String>) savedInstanceState.getSerializable("occupiedDatesStrings"));
            selectedDate = new Date(savedInstanceState.getLong("selectedDate"));
            todayDate = new Date(savedInstanceState.getLong("todayDate"));
        }
    }

    @Override
    protected void adjustDialog(DialogBase dialog) {
        dialog.setContentView(R.layout.date_picker_dialog_layout);
        viewPager = (sk.quavania.library.ui.widget.ViewPager) dialog.findViewById(R.id.view_pager);
        // The adapter receives the occupied lists and the selected date; a day click calls the
        // listener if one was set and then always dismisses the dialog.
        calendarAdapter = new CalendarPagerAdapter(getActivity().getLayoutInflater(),
                occupiedDates, occupiedDateStrings, selectedDate, new CalendarPagerAdapter.CalendarPagerAdapterListener() {
            @Override
            public void onDateClick(Date date) {
                if(dateSelectListener != null) {
                    dateSelectListener.onDateSelected(date);
                }
                dismiss();
            }
        });
        calendarAdapter.setSmallerDayLayout(true);

        viewPager.setAdapter(calendarAdapter);
        // Opens on selectedDate's page, counted in months from the current month; an earlier
        // month opens the first page.
        int dif = monthsBetween(new Date(), selectedDate);
        viewPager.setCurrentItem(Math.max(0, dif));
        // Added after the opening page is set; the buttons for that page are set by the
        // updateNavButtons call at the end.
        viewPager.addOnPageChangeListener(this);

        previousButton = dialog.findViewById(R.id.previous);
        previousButton.setOnClickListener(previousClickListener);
        nextButton = dialog.findViewById(R.id.next);
        nextButton.setOnClickListener(nextClickListener);

        updateNavButtons();
    }

    @Override
    protected void prepareDialogBuilder(DialogBase.Builder builder) {
        initDateRange();
        builder.setContentView(R.layout.date_picker_dialog_layout);
        builder.setShowingCloseButton(true);
    }

    @Override
    public DialogBase onCreateDialog(Bundle savedInstanceState) {
        // Saved fields are restored before the superclass creates the dialog.
        restoreState(savedInstanceState);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected String getDialogTag() {
        return "TimelineCalendarBoxFragment";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the buttons in step with swipes as well as button clicks.
     */
    @Override
    public void onPageSelected(int pageIndex) {
        updateNavButtons();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Writes the keys restoreState reads; requires selectedDate, minDate, maxDate and todayDate to
     * be set, since each is read through getTime.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong("minDate", minDate.getTime());
        savedInstanceState.putLong("maxDate", maxDate.getTime());
        savedInstanceState.putSerializable("occupiedDates", occupiedDates);
        savedInstanceState.putSerializable("occupiedDatesStrings", occupiedDateStrings);
        savedInstanceState.putLong("selectedDate", selectedDate.getTime());
        savedInstanceState.putLong("todayDate", todayDate.getTime());
    }

    /**
     * Receives the day the user clicked, just before the dialog dismisses.
     */
    public static interface DateSelectListener {
        public void onDateSelected(Date date);
    }
}
