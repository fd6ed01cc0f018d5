/*
 * Maps one JSON payload made of several named sections onto a single object that callers read
 * through getters. Each section key (City, Venue, Event and the rest) holds a wrapper. In each
 * wrapper, the "Modified" string becomes an int lastChange and the "Data" array becomes a typed
 * list. Jackson fills the wrappers during deserialization, and the getters then unwrap them. When
 * a section is absent, the getters return null for its list and 0 for its lastChange, so callers
 * must handle both.
 */
package sk.quavania.android.entities.DXGrid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import sk.quavania.android.app.AppUtils;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Event.EventCategory;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Venue.City;
import sk.quavania.android.purchase.entities.Venue.District;
import sk.quavania.android.purchase.entities.Venue.Region;
import sk.quavania.android.purchase.entities.Venue.Venue;

/**
 * Unknown top-level keys are skipped rather than failing deserialization, so a payload may carry
 * sections that have no field here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DXGridData {

    /**
     * Each wrapper field stays null when its key is missing from the JSON; the null and 0
     * fallbacks in the getters exist for that case.
     */
    @JsonProperty ("City")
    private CityWrapper cityWrapper;

    @JsonProperty ("Discounts")
    private DiscountsWrapper discountsWrapper;

    @JsonProperty ("District")
    private DistrictWrapper districtWrapper;

    @JsonProperty ("Event")
    private EventWrapper eventWrapper;

    @JsonProperty ("EventCategory")
    private EventCategoryWrapper eventCategoryWrapper;

    @JsonProperty ("EventOut")
    private EventOutWrapper eventOutWrapper;

    @JsonProperty ("Performance")
    private PerformanceWrapper performanceWrapper;

    /**
     * PerformancesNew and Performance both produce Performance lists but through separate
     * wrappers, so each section keeps its own lastChange.
     */
    @JsonProperty ("PerformancesNew")
    private NewPerformancesWrapper newPerformanceWrapper;

    @JsonProperty ("Region")
    private RegionWrapper regionWrapper;

    /**
     * The TopData section holds TopEvent items; it is read through getTopEvents and
     * getTopPerformancesLastChange.
     */
    @JsonProperty ("TopData")
    private TopPerformancesWrapper topPerformanceWrapper;

    @JsonProperty ("Venue")
    private VenueWrapper venueWrapper;

    public ArrayList<City> getCities() {
        // Returns the wrapper's own list, so changes made to it are seen by later calls; null
        // means the City section was absent or its Data was null, while an empty Data array gives
        // an empty list.
        return cityWrapper == null ? null : cityWrapper.cities;
    }

    public int getCityLastChange() {
        // 0 is also the result for a missing section, so it cannot be told apart from a parsed
        // value of 0; the other lastChange getters follow the same rule.
        return cityWrapper == null ? 0 : cityWrapper.lastChange;
    }

    public ArrayList<Discount> getDiscounts() {
        return discountsWrapper == null ? null : discountsWrapper.discounts;
    }

    public int getDiscountsLastChange() {
        return discountsWrapper == null ? 0 : discountsWrapper.lastChange;
    }

    public int getDistrictLastChange() {
        return districtWrapper == null ? 0 : districtWrapper.lastChange;
    }

    public ArrayList<District> getDistricts() {
        return districtWrapper == null ? null : districtWrapper.districts;
    }

    public ArrayList<EventCategory> getEventCategories() {
        return eventCategoryWrapper == null ? null : eventCategoryWrapper.eventCategories;
    }

    public int getEventCategoryLastChange() {
        return eventCategoryWrapper == null ? 0 : eventCategoryWrapper.lastChange;
    }

    public int getEventLastChange() {
        return eventWrapper == null ? 0 : eventWrapper.lastChange;
    }

    public ArrayList<Event> getEvents() {
        return eventWrapper == null ? null : eventWrapper.events;
    }

    public ArrayList<EventOut> getEventsOut() {
        return eventOutWrapper == null ? null : eventOutWrapper.events;
    }

    public ArrayList<Performance> getNewPerformances() {
        return newPerformanceWrapper == null ? null : newPerformanceWrapper.performances;
    }

    public int getNewPerformancesLastChange() {
        return newPerformanceWrapper == null ? 0 : newPerformanceWrapper.lastChange;
    }

    public ArrayList<Performance> getPerformances() {
        return performanceWrapper == null ? null : performanceWrapper.performances;
    }

    public int getPerformancesLastChange() {
        return performanceWrapper == null ? 0 : performanceWrapper.lastChange;
    }

    public int getRegionLastChange() {
        return regionWrapper == null ? 0 : regionWrapper.lastChange;
    }

    public ArrayList<Region> getRegions() {
        return regionWrapper == null ? null : regionWrapper.regions;
    }

    public ArrayList<TopEvent> getTopEvents() {
        return topPerformanceWrapper == null ? null : topPerformanceWrapper.topEvents;
    }

    public int getTopPerformancesLastChange() {
        return topPerformanceWrapper == null ? 0 : topPerformanceWrapper.lastChange;
    }

    public ArrayList<Venue> getVenues() {
        return venueWrapper == null ? null : venueWrapper.venues;
    }

    public int getVenuesLastChange() {
        return venueWrapper == null ? 0 : venueWrapper.lastChange;
    }

    /**
     * Common base for every section wrapper: unknown keys inside a section are ignored, and each
     * subclass adds only its Data list with its own element type.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Wrapper {

        /**
         * Unix seconds of the section's Modified time, as produced by the setter below; stays 0 if
         * the section has no Modified key.
         */
        int lastChange;

        @JsonProperty ("Modified")
        public void setLastChange(String lastChange) {
            // The Modified string is passed with the pattern yyyy-MM-dd HH:mm:ss, that is a
            // four-digit year, month and day, then 24-hour time with seconds; the int result is
            // stored as returned.
            this.lastChange = AppUtils.parseToUnixSeconds(lastChange, "yyyy-MM-dd HH:mm:ss");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class CityWrapper extends Wrapper {
        @JsonProperty ("Data")
        ArrayList<City> cities;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class DistrictWrapper extends Wrapper {
        @JsonProperty ("Data")
        ArrayList<District> districts;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class RegionWrapper extends Wrapper {
        @JsonProperty ("Data")
        ArrayList<Region> regions;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class EventCategoryWrapper extends Wrapper {
        @JsonProperty ("Data")
        ArrayList<EventCategory> eventCategories;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class VenueWrapper extends Wrapper {
        @JsonProperty ("Data")
        ArrayList<Venue> venues;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class EventWrapper extends Wrapper {
        @JsonProperty ("Data")
        ArrayList<Event> events;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class EventOutWrapper extends Wrapper {
        /**
         * EventOut items keep only their ID_Out number.
         */
        @JsonProperty ("Data")
        ArrayList<EventOut> events;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class PerformanceWrapper extends Wrapper {
        @JsonProperty ("Data")
        ArrayList<Performance> performances;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class NewPerformancesWrapper extends Wrapper {
        @JsonProperty ("Data")
        ArrayList<Performance> performances;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class TopPerformancesWrapper extends Wrapper {
        @JsonProperty ("Data")
        ArrayList<TopEvent> topEvents;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class DiscountsWrapper extends Wrapper {
        /**
         * Discount items are the Parcelable records defined next to this class, so this list can
         * be handed on through a parcel.
         */
        @JsonProperty ("Data")
        ArrayList<Discount> discounts;
    }
}
