/*
 * Pages are built on demand: each page inflates a month grid, with blank cells before the first
 * day so weeks start on Monday. A day is enabled when its "yyyy-MM-dd" string is found in
 * dateStrings. Clicking it updates selectedDate and rebuilds every page before the listener is
 * told. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds all pages,
 * and that is how the selection mark moves.
 */
package sk.quavania.android.ui.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import sk.quavania.android.R;
import sk.quavania.library.utils.DateFormatUtils;

/**
 * One page per month, from the current month to the month of the last date. Only the days that
 * have a date (keyed "yyyy-MM-dd" in dateStrings) can be clicked; the selected one is marked.
 */
public class CalendarPagerAdapter extends PagerAdapter {

    public interface CalendarPagerAdapterListener {
        void onDateClick(Date date);
    }

    private LayoutInflater inflater;
    /**
     * dates and dateStrings must match index for index, because a day's index found in dateStrings
     * is used to read dates.
     */
    private ArrayList<Date> dates;
    private ArrayList<String> dateStrings;
    private Date selectedDate;
    private CalendarPagerAdapterListener listener;
    private boolean smallerDayLayout;

    public CalendarPagerAdapter(LayoutInflater inflater, ArrayList<Date> dates, ArrayList<String> dateStrings, Date selectedDate, CalendarPagerAdapterListener listener) {
        this.inflater = inflater;
        this.dates = dates;
        this.dateStrings = dateStrings;
        this.selectedDate = selectedDate;
        this.listener = listener;
    }

    private static String formatDay(Date date) {
        return DateFormatUtils.formatTimestamp((int) (date.getTime() / 1000), "yyyy-MM-dd");
    }

    /**
     * Setting day 1 before adding months keeps the page on the month's first day, which the
     * weekday offset needs.
     */
    private Calendar getMonth(int position) {
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, position);
        return month;
    }

    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
        notifyDataSetChanged();
    }

    public void setSmallerDayLayout(boolean smallerDayLayout) {
        // Takes effect only on pages built after this call, since it does not notify.
        this.smallerDayLayout = smallerDayLayout;
    }

    @Override
    public int getCount() {
        if (dates == null || dates.isEmpty()) {
            return 1;
        }
        Calendar last = Calendar.getInstance();
        last.setTime(dates.get(dates.size() - 1));
        Calendar now = Calendar.getInstance();
        // Example: now in November and last date in February of next year gives 12 + 1 - 10 + 1 =
        // 4 pages, November to February. This relies on the last date in the list being the
        // latest.
        return Math.max(1, (last.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + last.get(Calendar.MONTH) - now.get(Calendar.MONTH) + 1);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = inflater.inflate(R.layout.calendar_month_page, container, false);
        Calendar month = getMonth(position);
        ((TextView) page.findViewById(R.id.title)).setText(DateFormatUtils.formatTimestamp((int) (month.getTimeInMillis() / 1000), "LLLL yyyy"));
        ViewGroup weeks = (ViewGroup) page.findViewById(R.id.content);
        String selected = selectedDate == null ? null : formatDay(selectedDate);
        // Maps Sunday (1) to 6 and Monday (2) to 0, so the offset is the number of blank cells
        // before day 1.
        int offset = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout week = null;
        // Example: a 31-day month that starts on Wednesday has offset 2, so 33 cells fill 5 rows,
        // the last with 5 cells.
        for (int cell = 0; cell < offset + days; cell++) {
            if (cell % 7 == 0) {
                week = new LinearLayout(container.getContext());
                weeks.addView(week);
            }
            TextView dayView = (TextView) inflater.inflate(smallerDayLayout ? R.layout.calendar_day_small : R.layout.calendar_day, week, false);
            week.addView(dayView);
            if (cell < offset) {
                continue;
            }
            Calendar day = (Calendar) month.clone();
            day.set(Calendar.DAY_OF_MONTH, cell - offset + 1);
            // Matches by calendar-day string, so the time of day is ignored.
            final int index = dateStrings.indexOf(formatDay(day.getTime()));
            dayView.setText(String.valueOf(cell - offset + 1));
            dayView.setEnabled(index >= 0);
            dayView.setSelected(index >= 0 && dateStrings.get(index).equals(selected));
            if (index >= 0) {
                dayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedDate = dates.get(index);
                        notifyDataSetChanged();
                        listener.onDateClick(selectedDate);
                    }
                });
            }
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
