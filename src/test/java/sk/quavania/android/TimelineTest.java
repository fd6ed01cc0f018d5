/*
 * Tests the timeline's filter, its calendar page and its map, each starting from
 * StartTest.startTimeline with six sk performances. shown turns the activity's private
 * performances list into sorted "name id" strings, so waitForShown can poll the count and
 * assertions compare in a fixed order. Date helpers work through MaterialCalendarView by walking
 * its views and delivering the dialog's result by hand. Map helpers read the private GoogleMap and
 * its markers and tap them by projecting their positions to screen points.
 */
package sk.quavania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import sk.quavania.android.activities.EventDetailActivity;
import sk.quavania.android.activities.TimelineActivity;
import sk.quavania.android.activities.TimelineMapClusterDetailDialogActivity;
import sk.quavania.android.app.App;
import sk.quavania.android.fragments.timeline.TimelineMapFragment;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.utils.DateFormatUtils;

/** The timeline: its filter, its calendar and its map. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    /** The performances the timeline lists, each once. */
    private static Set<String> shown(TimelineActivity timeline) {
        // A TreeSet sorts the names and drops duplicates, which makes the string form of the set
        // stable for comparison.
        Set<String> names = new TreeSet<>();
        for (Performance performance : ReflectionHelpers.<ArrayList<Performance>>getField(timeline, "performances")) {
            names.add(performance.getEvent().getName() + " " + performance.getID());
        }
        return names;
    }

    private static void waitForShown(Phone phone, TimelineActivity timeline, int count) {
        // The list is rebuilt asynchronously after each filter change, so tests poll for the count
        // instead of checking it once.
        phone.waitFor(count + " performances", () -> shown(timeline).size() == count);
    }

    /**
     * Matches only direct children whose R.id.title text equals the title exactly; if none
     * matches, it fails with everything the group shows.
     */
    private static View childWithTitle(ViewGroup group, String title) {
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView text = (TextView) group.getChildAt(i).findViewById(R.id.title);
            if (text != null && text.getText().toString().equals(title)) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no " + title + " in " + Phone.texts(group));
    }

    @Test
    public void filterNarrowsByCategoryThenByDate() {
        Phone phone = new Phone();
        TimelineActivity timeline = StartTest.startTimeline(phone);
        waitForShown(phone, timeline, 6);
        timeline.findViewById(R.id.filter_header_holder).performClick();
        // Stepping lets the filter panel open before its categories are tapped.
        phone.step();

        childWithTitle((ViewGroup) timeline.findViewById(R.id.categories_holder), "Theatre").performClick();
        waitForShown(phone, timeline, 4);
        // Theatre keeps four performances: both Hamlet nights and both exhibition days.
        assertEquals("[Hamlet 101, Hamlet 102, Výstava Svetlo 105, Výstava Svetlo 106]", shown(timeline).toString());

        // The catalogue has nothing today.
        timeline.findViewById(R.id.select_date_option_today).performClick();
        waitForShown(phone, timeline, 0);
        // With no performances left, the empty view replaces the list.
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void calendarDaySelectsItsPerformances() {
        Phone phone = new Phone();
        TimelineActivity timeline = StartTest.startTimeline(phone);
        waitForShown(phone, timeline, 6);
        // Performance 101 is the first Hamlet night; get throws if it is missing.
        Performance hamlet = ((App) RuntimeEnvironment.getApplication()).getEventsData().searchPerformances(null).stream()
                .filter(p -> p.getID() == 101).findFirst().get();
        Calendar day = Calendar.getInstance();
        day.setTime(hamlet.getBegin());
        // DateFormatUtils takes seconds, hence the division; "LLLL yyyy" gives the stand-alone
        // month name and the year, as shown in the calendar header.
        String month = DateFormatUtils.formatTimestamp((int) (day.getTimeInMillis() / 1000), "LLLL yyyy");

        ((androidx.viewpager.widget.ViewPager) timeline.findViewById(R.id.pager)).setCurrentItem(0);
        phone.waitFor("the calendar of " + month, () -> Phone.texts(timeline.findViewById(R.id.pager)).contains(month));
        // Neighbouring month pages can stay attached, so the loop picks the child whose text
        // starts with Hamlet's month; the last match wins.
        ViewGroup monthPage = null;
        ViewGroup calendar = (ViewGroup) timeline.findViewById(R.id.view_pager);
        for (int i = 0; i < calendar.getChildCount(); i++) {
            if (Phone.texts(calendar.getChildAt(i)).startsWith(month)) {
                monthPage = (ViewGroup) calendar.getChildAt(i);
            }
        }
        // Depth-first search for the first text equal to the day number within that month's page.
        View dayView = childWithText(monthPage, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        assertTrue("a day with a performance can be chosen", dayView.isEnabled());
        dayView.performClick();

        // From Hamlet's first night on: the exhibition days before it drop out.
        waitForShown(phone, timeline, 4);
        assertFalse(shown(timeline).toString(), shown(timeline).toString().contains("Výstava Svetlo"));
        for (Performance performance : ReflectionHelpers.<ArrayList<Performance>>getField(timeline, "performances")) {
            assertFalse(performance.getBegin().before(hamlet.getBegin()));
        }
    }

    @Test
    public void ownDateRangePickedInTheDateDialogNarrowsTheTimeline() {
        Phone phone = new Phone();
        TimelineActivity timeline = StartTest.startTimeline(phone);
        waitForShown(phone, timeline, 6);
        timeline.findViewById(R.id.filter_header_holder).performClick();
        timeline.findViewById(R.id.select_date_option_own).performClick();
        phone.step();

        // From Hamlet's first night to the day after the match.
        pickDate(phone, timeline, R.id.select_date_option_own_input_since, performance(101).getBegin(), 0);
        pickDate(phone, timeline, R.id.select_date_option_own_input_till, performance(103).getBegin(), 1);
        waitForShown(phone, timeline, 2);
        // TreeSet order is by UTF-16 value, so "HC" comes before "Hamlet" because uppercase 'C'
        // sorts before lowercase 'a'.
        assertEquals("[HC Košice - HK Nitra 103, Hamlet 101]", shown(timeline).toString());

        // The map refreshes the filter, which keeps the range and its dates as picked.
        TextView since = (TextView) timeline.findViewById(R.id.select_date_option_own_input_since);
        // The text picked for "since", compared after the map switch to prove the filter kept it.
        String picked = since.getText().toString();
        assertFalse(picked.isEmpty());
        shadowOf(timeline).clickMenuItem(R.id.menu_show_map);
        phone.step();
        assertEquals(picked, since.getText().toString());
        // A till date of zero would mean no end date was kept.
        assertTrue(timeline.getFilterSettings().getToDate() != 0);

        // A turned screen comes back with the same range.
        Bundle state = new Bundle();
        // Saving the state and building a new activity from it with the same intent stands for a
        // screen rotation.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(timeline, state);
        TimelineActivity turned = Robolectric.buildActivity(TimelineActivity.class, timeline.getIntent()).setup(state).get();
        waitForShown(phone, turned, 2);
        // The restored screen must have the same end date as before.
        assertEquals(timeline.getFilterSettings().getToDate(), turned.getFilterSettings().getToDate());
    }

    /** Taps the input, picks the day in the date dialog's calendar as a finger does and hands its answer back. */
    private static void pickDate(Phone phone, TimelineActivity timeline, int input, Date date, int daysLater) {
        assertTrue("the input is shown", timeline.findViewById(input).isShown());
        timeline.findViewById(input).performClick();
        Activity dialog = phone.next();
        MaterialCalendarView calendar = (MaterialCalendarView) dialog.findViewById(R.id.filter_date_calendar);
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.add(Calendar.DAY_OF_MONTH, daysLater);
        // goToNext only moves forward one month at a time, so the target date must lie in the
        // shown month or after it.
        while (calendar.getCurrentDate().getMonth() != day.get(Calendar.MONTH)) {
            calendar.goToNext();
        }
        // Stepping lays out the new month page so its day views can be found.
        phone.step();
        dayView(calendar, CalendarDay.from(day)).performClick();
        // Picking a day finishes the dialog with its result.
        assertTrue(dialog.isFinishing());
        // Robolectric does not return results on its own, so the dialog's result code and intent
        // are handed back to the timeline for the request it started.
        shadowOf(timeline).receiveResult(shadowOf(timeline).getNextStartedActivityForResult().intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** The shown, choosable day of the calendar. */
    private static View dayView(View view, CalendarDay day) {
        // Matches by the simple class name "DayView" and the date from its getDate method called
        // by reflection; the view must also be shown and enabled, that is, choosable.
        if (view.isShown() && view.isEnabled() && view.getClass().getSimpleName().equals("DayView") && day.equals(ReflectionHelpers.callInstanceMethod(view, "getDate"))) {
            return view;
        }
        // Depth first; the instanceof check in the condition ends the loop at once for leaf views,
        // and the method returns null when nothing matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = dayView(((ViewGroup) view).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth first through nested groups; returns the first TextView whose text is exactly equal,
     * or null.
     */
    private static View childWithText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = childWithText((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    /**
     * The GoogleMap held in the private googleMap field of the fragment in map_holder.
     */
    private static GoogleMap map(TimelineActivity timeline) {
        return ReflectionHelpers.getField(timeline.getSupportFragmentManager().findFragmentById(R.id.map_holder), "googleMap");
    }

    private static List<Marker> markers(TimelineActivity timeline) {
        // The markers currently on the map, read from the map's private markers field; clustering
        // changes how many there are.
        return ReflectionHelpers.getField(map(timeline), "markers");
    }

    /** Taps the marker that lies nearest to the place, as a finger on the map does. */
    private static void tapMarkerNear(Phone phone, TimelineActivity timeline, LatLng place) {
        // Converts the place and every marker to screen pixels and keeps the marker at the
        // shortest straight-line distance; on a tie the earlier marker stays.
        Projection projection = map(timeline).getProjection();
        Point target = projection.toScreenLocation(place);
        Point nearest = null;
        for (Marker marker : markers(timeline)) {
            Point point = projection.toScreenLocation(marker.getPosition());
            if (nearest == null || Math.hypot(point.x - target.x, point.y - target.y) < Math.hypot(nearest.x - target.x, nearest.y - target.y)) {
                nearest = point;
            }
        }
        View mapView = timeline.findViewById(R.id.mapView);
        // A down and an up at the same pixel make a plain tap on the map view.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, nearest.x, nearest.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, nearest.x, nearest.y, 0));
        // Stepping runs the map's reaction to the tap, such as a zoom or a started activity.
        phone.step();
    }

    /**
     * Looks the performance up by id in the loaded catalogue; get throws if it is absent.
     */
    private static Performance performance(int id) {
        return ((App) RuntimeEnvironment.getApplication()).getEventsData().searchPerformances(null).stream()
                .filter(p -> p.getID() == id).findFirst().get();
    }

    @Test
    public void mapClustersTheVenuesAndAMarkerOpensItsEvent() {
        Phone phone = new Phone();
        TimelineActivity timeline = StartTest.startTimeline(phone);
        waitForShown(phone, timeline, 6);
        shadowOf(timeline).clickMenuItem(R.id.menu_show_map);
        // A width above zero means the map is laid out, which the projection needs to give
        // meaningful pixels.
        phone.waitFor("the map", () -> timeline.findViewById(R.id.mapView) != null && timeline.findViewById(R.id.mapView).getWidth() > 0);

        // Far out, the two venues make one cluster; a tap on it zooms to them, and they part.
        phone.waitFor("the cluster", () -> markers(timeline).size() == 1);
        tapMarkerNear(phone, timeline, performance(101).getPosition());
        phone.waitFor("a cluster a venue", () -> markers(timeline).size() == 2);
        // Tapping a cluster only zooms, so no activity is started.
        assertNull(shadowOf(timeline).getNextStartedActivity());

        // The stadium holds three events: their cluster lists them in the dialog.
        tapMarkerNear(phone, timeline, performance(103).getPosition());
        Intent cluster = shadowOf(timeline).getNextStartedActivity();
        assertEquals(TimelineMapClusterDetailDialogActivity.class.getName(), cluster.getComponent().getClassName());

        // Hamlet alone plays at the theatre: its marker opens the event.
        tapMarkerNear(phone, timeline, performance(101).getPosition());
        Intent event = shadowOf(timeline).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
        // Hamlet's marker passes event id 501 to the event screen.
        assertEquals(501, event.getIntExtra("eventId", 0));
    }
}
