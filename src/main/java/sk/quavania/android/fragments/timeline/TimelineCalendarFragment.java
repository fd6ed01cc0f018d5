/*
 * Shows a month-paged calendar of dates supplied by a CalendarDataSource and passes each tapped
 * date back to it. CalendarDatesLoader fetches the dates off the main thread once a listener is
 * set and the fragment is added; this can start from onContentReady or from setCalendarListener,
 * whichever finds both true. The loader's onPostExecute then builds the pager. Pages are
 * positioned by counting months from the current date to the selected date. selectedDate and
 * todayDate are kept across recreation in the saved-state bundle, and todayDate is fixed at UTC
 * midnight on first creation.
 */
package sk.quavania.android.fragments.timeline;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.base.BaseFragment;
import sk.quavania.android.R;
import sk.quavania.android.ui.calendar.CalendarPagerAdapter;
import sk.quavania.library.utils.DateFormatUtils;

public class TimelineCalendarFragment extends BaseFragment implements ViewPager.OnPageChangeListener, CalendarPagerAdapter.CalendarPagerAdapterListener {

    public interface CalendarDataSource {
        void onDateSelected(Date date);
        ArrayList<Date> getDates();
    }

    CalendarPagerAdapter adapter;
    ArrayList<Date> dates;
    sk.quavania.library.ui.widget.ViewPager viewPager;
    ArrayList<String> dateStrings = new ArrayList<>();
    View previousButton;
    View nextButton;
    Date selectedDate;
    Date todayDate;

    CalendarDataSource listener;

    /**
     * Counts month boundaries and ignores the day: 31 Jan to 1 Feb gives 1, and 1 Mar back to 15
     * Jan gives -2. Either date being null yields 0, so with no selected date the pager stays on
     * page 0.
     */
    private int monthsBetween(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return 0;
        }
        Calendar c1 = new GregorianCalendar();
        c1.setTime(startDate);

        Calendar c2 = new GregorianCalendar();
        c2.setTime(endDate);

        return ((c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12) +
                c2.get(Calendar.MONTH) -
                c1.get(Calendar.MONTH);
    }

    /**
     * The zone is switched to UTC before the fields are zeroed, so the fields are read and cleared
     * as UTC. The result is midnight UTC of the current UTC day, which can be a different day from
     * the local one near midnight.
     */
    private void initTodayAtUtcMidnight() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        todayDate = cal.getTime();
    }

    /**
     * INVISIBLE keeps the arrows' space in the layout. This runs after every arrow tap and every
     * page selection, so the arrows follow swipes too.
     */
    private void updateArrowVisibility() {
        if (viewPager.getCurrentItem() == 0) {
            previousButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }

        if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * todayDate is read without a containsKey check because onSaveInstanceState always writes it.
     * selectedDate is optional because it is written only when non-null.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("selectedDate"))
                selectedDate = new Date(savedInstanceState.getLong("selectedDate"));
            todayDate = new Date(savedInstanceState.getLong("todayDate"));
        } else {
            initTodayAtUtcMidnight();
        }
    }

    View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The previous arrow is hidden on page 0, so a tap here starts from page 1 or later.
            int previous = viewPager.getCurrentItem();
            previous -= 1;
            viewPager.setCurrentItem(previous, true);
            updateArrowVisibility();
        }
    };

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int next = viewPager.getCurrentItem();
            next += 1;
            viewPager.setCurrentItem(next, true);
            updateArrowVisibility();
        }
    };

    /**
     * Needs dates and dateStrings already filled, since the adapter is built from them. It returns
     * early when detached because the inflater comes from the activity. It runs from
     * onContentReady when dates are already present, or from the loader's onPostExecute.
     */
    private void setupViewPager() {
        if (getActivity() == null) return;

        setContentLayout(R.layout.timeline_calendar_box_layout);

        viewPager = (sk.quavania.library.ui.widget.ViewPager) findViewInContent(R.id.view_pager);

        adapter = new CalendarPagerAdapter(getActivity().getLayoutInflater(), dates, dateStrings, selectedDate, this);
        viewPager.setAdapter(adapter);
        // A date N months ahead opens page N.
        int months = monthsBetween(new Date(), selectedDate);

        // Jumps without smooth scrolling. The listener is added only afterwards, so this first
        // positioning does not go through onPageSelected, and the explicit updateArrowVisibility
        // call below covers it.
        viewPager.setCurrentItem(months);
        viewPager.addOnPageChangeListener(this);

        previousButton = findViewInContent(R.id.previous);
        previousButton.setOnClickListener(previousClickListener);

        nextButton = findViewInContent(R.id.next);
        nextButton.setOnClickListener(nextClickListener);

        updateArrowVisibility();
    }

    @Override
    public void onDateClick(Date date) {
        selectedDate = date;
        if (listener != null) listener.onDateSelected(date);
    }

	@Override
	public void onContentReady(Bundle savedInstanceState) {
		super.onContentReady(savedInstanceState);

		restoreState(savedInstanceState);

		// dates stays null until the loader has run. Without a listener, loading waits until
		// setCalendarListener supplies one.
		if (dates == null) {
			if (listener != null) {
				new CalendarDatesLoader().execute();
			}
		} else {
			setupViewPager();
		}
	}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageSelected(int i) {
        updateArrowVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter exists only after setupViewPager has run.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedDate != null)
            outState.putLong("selectedDate", selectedDate.getTime());
        // Written unconditionally, which restoreState relies on when it reads the value back
        // without checking.
        outState.putLong("todayDate", todayDate.getTime());
    }

    public void setSelectedDate(Date date) {
        selectedDate = date;
    }

    /**
     * A zero timestamp selects todayDate (UTC midnight). Before the adapter exists, only the field
     * is stored, and setupViewPager later positions the pager from it. Here the page offset is
     * counted from todayDate, whereas setupViewPager counts from new Date().
     */
    public void selectDate(long date) {
        if (date == 0L) {
            selectedDate = todayDate;
        } else {
            selectedDate = new Date(date);
        }

        if (adapter != null) {
            adapter.setSelectedDate(selectedDate);

            int months = monthsBetween(todayDate, selectedDate);
            viewPager.setCurrentItem(months);
        }
    }

    public void setCalendarListener(CalendarDataSource listener) {
        this.listener = listener;

        // The isAdded check matters because the loader's onPostExecute calls setupViewPager, which
        // needs an activity. If the listener arrives before the fragment is added, onContentReady
        // starts the load instead.
        if (dates == null && isAdded()) {
            new CalendarDatesLoader().execute();
        }
    }

    /**
     * listener.getDates() runs on the background thread, so the data source is called off the main
     * thread. Progress is shown before the task runs and hidden after it.
     */
    private class CalendarDatesLoader extends AsyncTask<Void, Void, Void> {
        private String formatDate(Date date) {
            return DateFormatUtils.formatTimestamp((int) (date.getTime() / 1000), "yyyy-MM-dd");
        }

        /**
         * Sorts the source's own list in place, then appends a yyyy-MM-dd string for each date.
         * formatTimestamp takes seconds, so milliseconds are divided by 1000 and cast to int.
         * Zero-padded ISO strings sort the same way as the dates.
         */
        private void loadDates() {
            dates = listener.getDates();
            Collections.sort(dates);
            for (Date date : dates) {
                dateStrings.add(formatDate(date));
            }
            Collections.sort(dateStrings);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadDates();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgress();
            setupViewPager();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }
    }
}
