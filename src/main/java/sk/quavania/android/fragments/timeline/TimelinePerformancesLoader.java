/*
 * Off the main thread, this task fetches the performances that match the listener's filter
 * settings from the app's events data and sorts them into timeline boxes. When both filter bounds
 * are set the boxes are consecutive days. Otherwise there is a first-day box, a rest-of-week box,
 * a rest-of-month box and then one box per month. Each performance goes into the box with the
 * greatest start not above its begin time, and repeats of the same event in the same city are
 * dropped at a granularity that matches the box. Empty boxes are discarded, and onPostExecute
 * hands the remaining boxes, in start order, to the listener along with a box-to-performances map.
 */
package sk.quavania.android.fragments.timeline;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import app.base.BaseApplication;
import sk.quavania.android.activities.TimelineActivity.TimeBox;
import sk.quavania.android.activities.TimelineActivity.TimeBox.TimeBoxType;
import sk.quavania.android.app.App;
import sk.quavania.android.entities.EventsData;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.utils.DateFormatUtils;

public class TimelinePerformancesLoader extends AsyncTask<Void, Void, Void> {

    TimelineLoadListener listener;

    /**
     * The box builders treat entry 0 and the last entry as the earliest and latest begin times, so
     * the order returned by searchPerformances sets the box range.
     */
    private ArrayList<Performance> performances;
    private EventsData.FilterSettings filterSettings;
    /**
     * Filled only for boxes that received at least one performance; boxes holds the same boxes in
     * ascending start order.
     */
    private HashMap<TimeBox, ArrayList<Performance>> performancesByBox = new HashMap<>();
    private ArrayList<TimeBox> boxes = new ArrayList<>();

    public TimelinePerformancesLoader(TimelineLoadListener listener) {
        this.listener = listener;
    }

    private App getApp() {
        return ((App) BaseApplication.getAppContext().getApplicationContext());
    }

    /**
     * Computes local 23:59:59 of the day containing date, then adds the zone offset at date, so
     * the wall-clock time reads correctly as UTC. In UTC+1, local 23:59:59 is 22:59:59Z, and
     * adding one hour gives 23:59:59Z. Milliseconds are not cleared, so any carried by date
     * remain.
     */
    private long endOfDay(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.SECOND, -1);
        return cal.getTime().getTime() + getTimeZoneOffset(date);
    }

    /**
     * Same shift as endOfDay, applied to local 00:00:00 of the day.
     */
    private long startOfDay(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTime().getTime() + getTimeZoneOffset(date);
    }

    /**
     * The first box covers the first performance's day, typed today or day. otherDay boxes are
     * then chained one day apart while the next day's start is still before the last begin time,
     * and the do-while adds at least one of them. prevStart removes the offset again, giving the
     * local midnight that startOfTomorrow steps from.
     */
    private NavigableMap<Long, TimeBox> buildDayBoxes() {
        NavigableMap<Long, TimeBox> res = new TreeMap<>();
        Calendar nowCal = Calendar.getInstance();

        long firstDate = performances.get(0).getBeginInMilliseconds();
        long lastDate = performances.get(performances.size() - 1).getBeginInMilliseconds();

        TimeBox.TimeBoxType type = isToday(firstDate) ? TimeBoxType.today : TimeBoxType.day;

        TimeBox first = new TimeBox(type, startOfDay(firstDate), endOfDay(firstDate));
        res.put(first.start, first);

        long prevStart = first.start - getTimeZoneOffset(firstDate);
        do {
            TimeBox day = new TimeBox(TimeBoxType.otherDay, startOfTomorrow(prevStart), endOfTomorrow(prevStart));
            res.put(day.start, day);
            prevStart = day.start - getTimeZoneOffset(prevStart);
        } while (startOfTomorrow(prevStart) < lastDate);

        return res;
    }

    /**
     * Goes to the 1st, adds a month, then subtracts a second, giving the last second of date's
     * month. Unlike most helpers here, the offset is taken at the result rather than at date.
     */
    private long endOfMonth(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        //first day of next month
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.SECOND, -1);
        long date1 = cal.getTime().getTime();
        return date1 + getTimeZoneOffset(date1);
    }

    /**
     * Calendar.SATURDAY is 7, so the date moves to Saturday of its week as set by the locale's
     * first weekday. Adding two days and taking off a second then reaches Sunday 23:59:59. For a
     * Wednesday with Monday as first weekday: Saturday, then Monday 00:00, then Sunday 23:59:59 of
     * that week.
     */
    private long endOfWeek(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        //sunday, end of day
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.DAY_OF_WEEK, 7);
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.SECOND, -1);
        return cal.getTime().getTime() + getTimeZoneOffset(date);
    }

    /**
     * Two days forward less one second is 23:59:59 of the following day.
     */
    private long endOfTomorrow(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        //tomorrow, end of day
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DATE, 2);
        cal.add(Calendar.SECOND, -1);
        return cal.getTime().getTime() + getTimeZoneOffset(date);
    }

    private long startOfTomorrow(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        //tomorrow, start of day
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DATE, 1);
        return cal.getTime().getTime() + getTimeZoneOffset(date);
    }

    /**
     * For a March date: 1 Mar, then 1 Apr, then 1 May, less a day gives 30 Apr 00:00:00. This is
     * the start of the last day of the following month, plus the offset at date.
     */
    private long endOfNextMonth(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DATE, -1);
        long date1 = cal.getTime().getTime();
        return date1 + getTimeZoneOffset(date);
    }

    /**
     * Hour fields are not cleared, so the time of day carries over. The month loop passes local
     * midnights, so its results are midnights: 15 Jan 00:00 becomes 1 Feb 00:00 plus the offset.
     */
    private long startOfNextMonth(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        //next month, start Day
        cal.set(Calendar.DATE, 1);
        cal.add(Calendar.MONTH, 1);
        return cal.getTime().getTime() + getTimeZoneOffset(date);
    }

    /**
     * Uses the same Saturday positioning as endOfWeek; two days on is 00:00 on the Monday after
     * that Saturday.
     */
    private long startOfNextWeek(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        //next week, start of day
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.DAY_OF_WEEK, 7);
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.DATE, 1);
        return cal.getTime().getTime() + getTimeZoneOffset(date);
    }

    /**
     * firstDate is the filter's from date when set, otherwise the first performance. With a
     * Monday-first locale and firstDate Wed 10 Jan, the boxes are: 10 Jan; 11 Jan to Sun 14 Jan;
     * 15 Jan to 31 Jan; then months from 1 Feb until the next month start would pass the last
     * begin time.
     */
    private NavigableMap<Long, TimeBox> buildMonthBoxes() {
        NavigableMap<Long, TimeBox> res = new TreeMap<>();
        Calendar nowCal = Calendar.getInstance();
        long firstDate = performances.get(0).getBeginInMilliseconds();
        if (filterSettings.getFromDate() != 0) {
            firstDate = filterSettings.getFromDate();
        }
        long lastDate = performances.get(performances.size() - 1).getBeginInMilliseconds();
        TimeBox.TimeBoxType type;

        type = isToday(firstDate) ? TimeBoxType.today : TimeBoxType.day;
        TimeBox first = new TimeBox(type, startOfDay(firstDate), endOfDay(firstDate));
        res.put(first.start, first);

        // isSameMonth returns true outright when firstDate is today, so the third box is then
        // typed thisMonth.
        type = isSameWeekAsNow(startOfTomorrow(firstDate)) ? TimeBoxType.thisWeek : TimeBoxType.week;
        TimeBox second = new TimeBox(type, startOfTomorrow(firstDate), endOfWeek(startOfTomorrow(firstDate)));
        res.put(second.start, second);

        type = isSameMonth(firstDate, startOfNextWeek(startOfTomorrow(firstDate))) ? TimeBoxType.thisMonth : TimeBoxType.month;
        TimeBox third = new TimeBox(type, startOfNextWeek(startOfTomorrow(firstDate)), endOfMonth(startOfNextWeek(startOfTomorrow(firstDate))));
        res.put(third.start, third);

        // Removes the offset to recover the third box's local start, which startOfNextMonth steps
        // from.
        long prevStart = third.start - getTimeZoneOffset(startOfTomorrow(firstDate));
        do {
            TimeBox month = new TimeBox(TimeBoxType.month, startOfNextMonth(prevStart), endOfNextMonth(prevStart));
            res.put(month.start, month);

            prevStart = month.start - getTimeZoneOffset(prevStart);
        } while (startOfNextMonth(prevStart) < lastDate);
        return res;
    }

    /**
     * A from or to date of 0 means that bound is unset; day boxes are used only when both are set.
     */
    private NavigableMap<Long, TimeBox> buildBoxes() {
        if (filterSettings.getFromDate() == 0 || filterSettings.getToDate() == 0) {
            return buildMonthBoxes();
        } else {
            return buildDayBoxes();
        }
    }

    /**
     * Raw zone offset plus DST in the default zone at that instant, for example 3,600,000 ms in
     * Central European winter time and 7,200,000 in summer time.
     */
    private long getTimeZoneOffset(long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        return cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
    }

    private boolean isToday(long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        Calendar now = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) &&
                cal.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                cal.get(Calendar.YEAR) == now.get(Calendar.YEAR);
    }

    /**
     * Only day-of-year is compared, so the same date in different years also matches.
     */
    private boolean isSameDay(Date date1, Date date2) {
        Calendar d = Calendar.getInstance();
        d.setTime(date1);
        Calendar e = Calendar.getInstance();
        e.setTime(date2);
        return e.get(Calendar.DAY_OF_YEAR) == d.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Dates match when their week numbers are equal. They also match when the numbers differ by
     * one and date1 falls on Calendar.SUNDAY (1). The year is not compared.
     */
    private boolean isSameWeek(Date date1, Date date2) {
        Calendar d = Calendar.getInstance();
        d.setTime(date1);
        Calendar e = Calendar.getInstance();
        e.setTime(date2);
        if (e.get(Calendar.WEEK_OF_YEAR) == d.get(Calendar.WEEK_OF_YEAR)) {
            return true;
        } else {
            if (Math.abs(e.get(Calendar.WEEK_OF_YEAR) - d.get(Calendar.WEEK_OF_YEAR)) == 1) {
                if (d.get(Calendar.DAY_OF_WEEK) == 1) {
                    return true;
                }
            }
            return false;
        }
    }

    private boolean isSameMonth(long date1, long date2) {
        if (isToday(date1)) {
            return true;
        }
        Calendar d = Calendar.getInstance();
        d.setTimeInMillis(date1);
        Calendar e = Calendar.getInstance();
        e.setTimeInMillis(date2);
        return e.get(Calendar.MONTH) == d.get(Calendar.MONTH) && e.get(Calendar.YEAR) == d.get(Calendar.YEAR);
    }

    private boolean isSameWeekAsNow(long checkWeek) {
        Calendar now = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();
        date2.setTimeInMillis(checkWeek);
        return now.get(Calendar.WEEK_OF_YEAR) == date2.get(Calendar.WEEK_OF_YEAR) && now.get(Calendar.YEAR) == date2.get(Calendar.YEAR);
    }

    /**
     * Returns early on a null or empty list, leaving boxes and performancesByBox empty for the
     * listener.
     */
    private void groupPerformancesIntoBoxes() {
        if (performances == null || performances.isEmpty()) return;
        NavigableMap<Long, TimeBox> calendars = buildBoxes();

        LinkedHashMap<TimeBox, ArrayList<Performance>> performancesInBoxes = new LinkedHashMap<>();
        LinkedHashMap<TimeBox, ArrayList<Object>> eventsInBoxes = new LinkedHashMap<>();

        long firstDate = performances.get(0).getBeginInMilliseconds();
        if (filterSettings.getFromDate() != 0) {
            firstDate = filterSettings.getFromDate();
        }

        for (Performance per : performances) {
            try {
                long dateInMillis = per.getBeginInMilliseconds();
                long box;
                // A performance that began before firstDate but is still visible after it goes
                // into the earliest box. Otherwise floorKey picks the box with the largest start
                // at or below its begin time. When the begin time lies before every box start,
                // floorKey returns null and unboxing it throws a NullPointerException. The catch
                // below logs that and skips the performance.
                if (dateInMillis < firstDate && per.getVisibleTillInMilliseconds() > firstDate) {
                    box = calendars.firstKey();
                } else {
                    box = calendars.floorKey(dateInMillis);
                }
                TimeBox boxCal = calendars.get(box);
                ArrayList<Object> eventsInBox = eventsInBoxes.get(boxCal);
                if (eventsInBox == null) {
                    eventsInBox = new ArrayList<>();
                    eventsInBoxes.put(boxCal, eventsInBox);
                }
                eventsInBox.add(per.getEvent());

                ArrayList<Performance> perfInBox = performancesInBoxes.get(boxCal);
                if (perfInBox == null) {
                    perfInBox = new ArrayList<>();
                    performancesInBoxes.put(boxCal, perfInBox);
                }
                boolean skipPerf = false;
                // A performance is skipped when one already in the box has the same event id and
                // city id. In month boxes it is skipped only for the same week, in week boxes only
                // for the same day, and in day boxes always. The first one met in search order is
                // kept.
                for (Performance perfOld : perfInBox) {
                    if (per.getEvent().getId() == perfOld.getEvent().getId()
                            && per.getVenue().getCity().getID() == perfOld.getVenue().getCity().getID()) {
                        if (boxCal.type == TimeBoxType.month || boxCal.type == TimeBoxType.thisMonth) {
                            if (isSameWeek(per.getBegin(), perfOld.getBegin())) {
                                skipPerf = true;
                            }
                        } else if (boxCal.type == TimeBoxType.week || boxCal.type == TimeBoxType.thisWeek) {
                            if (isSameDay(per.getBegin(), perfOld.getBegin())) {
                                skipPerf = true;
                            }
                        } else if (boxCal.type == TimeBoxType.day || boxCal.type == TimeBoxType.today || boxCal.type == TimeBoxType.otherDay) {
                            skipPerf = true;
                        }
                    }
                }
                if (skipPerf) continue;

                // Performances with hideDate get their timeline begin set to the box end. This
                // changes the same objects that are later passed to the listener.
                if (per.hideDate()) {
                    per.setTimelineBegin(new Date(boxCal.end));
                }
                perfInBox.add(per);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Walks the boxes in ascending start order. Each non-empty box is sorted by start
        // date-time and appended, so boxes ends up in chronological order. Empty boxes are removed
        // from calendars through the iterator.
        Iterator<Map.Entry<Long, TimeBox>> iterator = calendars.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, TimeBox> entry = iterator.next();
            TimeBox tb = entry.getValue();

            ArrayList<Performance> performancesInBox = performancesInBoxes.get(tb);
            DateFormatUtils.formatTimestamp((int) (tb.start / 1000), "d.M.yyyy HH:mm");
            DateFormatUtils.formatTimestamp((int) (tb.end / 1000), "d.M.yyyy HH:mm");

            if (performancesInBox != null && !performancesInBox.isEmpty()) {
                Collections.sort(performancesInBox, new Performance.StartDateTimeComparator());
                boxes.add(tb);
                performancesByBox.put(tb, performancesInBox);
            } else {
                iterator.remove();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the listener gets
        // showLoading but no result.
        if (listener == null || !getApp().hasEventsData()) {
            cancel(true);
            return null;
        }

        // getFilterSettings is called on the worker thread, not the main thread.
        filterSettings = listener.getFilterSettings();
        performances = getApp().getEventsData().searchPerformances(filterSettings);

        groupPerformancesIntoBoxes();
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) listener.showLoading();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (isCancelled()) return;

        // The listener receives the full search result, including performances skipped as repeats,
        // together with the grouped data.
        if (listener != null)
            listener.onPerformancesLoaded(performances, performancesByBox, boxes);
    }

    /**
     * showLoading is called on the main thread before the work starts, and getFilterSettings on
     * the worker thread. onPerformancesLoaded is called on the main thread only when the task was
     * not cancelled.
     */
    public interface TimelineLoadListener {
        void onPerformancesLoaded(ArrayList<Performance> performances, HashMap<TimeBox, ArrayList<Performance>> performancesByBox, ArrayList<TimeBox> boxes);
        void showLoading();
        EventsData.FilterSettings getFilterSettings();
    }
}
