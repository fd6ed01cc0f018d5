/*
 * Dialog with a calendar that lets the user pick the day for the timeline date filter and hands it
 * back to the caller as a result. The caller passes the current filter in millis under EXTRA_DATE.
 * The calendar opens on that day, or on today when the value is 0, and days before now cannot be
 * picked. Picking a day updates the title and returns at once: today comes back as 0, meaning no
 * filter, and any other day comes back as millis set to an early hour of that day. The action
 * button also returns 0.
 */
package sk.quavania.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Calendar;
import java.util.Date;

import sk.quavania.android.R;
import sk.quavania.android.app.AppDialogActivity;
import sk.quavania.android.app.AppBaseFragment;
import sk.quavania.library.utils.DateFormatUtils;

public class TimelineFilterDateDialogActivity extends AppDialogActivity {
    /**
     * Key used to pass the filter date in millis. Value 0 means no date filter.
     */
    public static String EXTRA_DATE = "date";
    LinearLayout layout;
    MaterialCalendarView calendarView;

    /**
     * Compares year, month and day of month in the device's default time zone, so any time on the
     * current day counts as today.
     */
    private boolean isToday(Date date) {
        Calendar pastDate = Calendar.getInstance();
        pastDate.setTime(date);
        Calendar today = Calendar.getInstance();
        return pastDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) && pastDate.get(
            Calendar.MONTH) == today.get(Calendar.MONTH) && pastDate.get(
            Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
    }

    private void findViews() {
        layout = (LinearLayout) findViewById(R.id.layout);
        calendarView = (MaterialCalendarView) findViewById(R.id.filter_date_calendar);
    }

    /**
     * Sends the chosen millis back with RESULT_OK and closes the dialog; callers read 0 as no date
     * filter.
     */
    private void returnResult(long date) {
        Intent i = new Intent();
        i.putExtra(EXTRA_DATE, date);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Ignores its argument and always gives one hour in millis.
     */
    private long getTimeZoneOffset(long timeinMillis) {
        return 3600*1000;
    }

    private Date getSelectedDateTime(MaterialCalendarView calendar) {
        CalendarDay cd = calendar.getSelectedDate();
        int day = cd.getDay();
        int month = cd.getMonth();
        int year = cd.getYear();
        Calendar timeCalendar = Calendar.getInstance();
        // The hour becomes (one hour + current DST offset) / one hour, e.g. 1 outside daylight
        // saving and 2 with a one-hour DST offset. Minutes and seconds are zeroed, while
        // milliseconds keep the value taken from getInstance.
        timeCalendar.set(year, month, day,
                (int)((getTimeZoneOffset(timeCalendar.getTimeInMillis()) + timeCalendar.get(Calendar.DST_OFFSET)) / (3600 * 1000)), 0, 0
        );
        return timeCalendar.getTime();
    }

    private void initFromIntent() {
        // initDialog runs first, so the dialog frame is set up even when there are no extras.
        // Without extras the calendar gets no listener and the action button is not set up.
        initDialog();
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        // Apply initial state from extras.
        long dateValue = getIntent().getExtras().getLong(EXTRA_DATE);
        applyInitialDate(dateValue);
        updateDateLabel(dateValue);

        getActionButton().setVisibility(View.VISIBLE);
        getActionButton().setText(R.string.timeline_filter_dialog_button_today);
        getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDateFilter();
            }
        });
    }

    private void applyInitialDate(long dateValue) {
        // Setting the minimum date to now keeps earlier days out of selection.
        calendarView.state().edit().setMinimumDate(new Date()).commit();
        if (dateValue != 0) {
            selectCalendarDate(new Date(getIntent().getExtras().getLong(EXTRA_DATE)));
        } else {
            selectCalendarDate(new Date());
        }

        OnDateSelectedListener listener = new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                Date d = new Date(date.getDate().getTime());
                long offset = getTimeZoneOffset(d.getTime());
                Calendar calendar = Calendar.getInstance();
                long dstOffset = calendar.get(Calendar.DST_OFFSET);
                // The label time is the picked day's millis shifted by the fixed hour plus the
                // current DST offset, while the returned value is recomputed from the calendar's
                // selection in returnSelectedDate.
                long time = d.getTime() + offset + dstOffset;
                updateDateLabel(time);
                returnSelectedDate();
            }
        };
        calendarView.setOnDateChangedListener(listener);
    }

    private void refreshLayout() {
        // Posting queues the invalidate on the UI thread, so the redraw runs after onCreate has
        // returned.
        layout.post(new Runnable() {

            @Override
            public void run() {
                layout.invalidate();
            }
        });
    }

    private void returnSelectedDate() {
        Date date = getSelectedDateTime(calendarView);
        // Picking today returns 0, so choosing today is the same as clearing the filter.
        if (isToday(date)) {
            // Clear date filter.
            returnResult(0);
        } else {
            returnResult(date.getTime());
        }
    }

    private void clearDateFilter() {
        // Clear date filter.
        returnResult(0);
    }

    private void selectCalendarDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        calendarView.setSelectedDate(cal);
        calendarView.setCurrentDate(CalendarDay.from(cal), true);
    }

    /** Starts filter using fragment. */
    public static void start(AppBaseFragment mFragment, long currentTime, int requestCode) {
        Intent intent = new Intent(mFragment.getActivity(), TimelineFilterDateDialogActivity.class);
        intent.putExtra(EXTRA_DATE, currentTime);
        mFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 0 shows today's date. Otherwise the millis are cut to whole seconds for DateFormatUtils and
     * set as the dialog title in d.M.yyyy form.
     */
    private void updateDateLabel(long time) {
        if (time == 0) {
            time = new Date().getTime();
        }

        Date date = new Date(time);
        String dateLabel = DateFormatUtils.format((int) (date.getTime() / 1000), "d.M.yyyy");
        setTitle(dateLabel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeline_dialog_filter_date);
        // Views must be found before initFromIntent, which uses calendarView.
        findViews();
        refreshLayout();
        initFromIntent();
    }
}
