/*
 * Builds lookup indexes over regions, districts, cities, event categories, venues, events and
 * performances taken from a DXGridData, and answers filtered performance searches from them.
 * init() runs its stages in a fixed order: first the geography and categories, then venues,
 * events, event-out links and performances, then pruning of empty subcategories, and last
 * discounts, new performances and top events. Each stage resolves ids through maps filled by
 * earlier stages, so reordering them turns those lookups into nulls.
 * searchPerformances(FilterSettings) gathers candidates by category, region or venue, sorts them
 * by start time and trims them to a date window. The nested FilterSettings is a Parcelable holder
 * of the user's selections, and several of its methods consult an EventsData to tell top-level
 * categories from children.
 */
package sk.quavania.android.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import app.base.BaseApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import sk.quavania.android.app.AppCategory;
import sk.quavania.android.entities.DXGrid.DXGridData;
import sk.quavania.android.entities.DXGrid.Discount;
import sk.quavania.android.entities.DXGrid.EventOut;
import sk.quavania.android.entities.DXGrid.TopEvent;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Event.EventCategory;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Venue.City;
import sk.quavania.android.purchase.entities.Venue.District;
import sk.quavania.android.purchase.entities.Venue.Region;
import sk.quavania.android.purchase.entities.Venue.Venue;
import sk.quavania.library.Locality;
import sk.quavania.library.utils.DateFormatUtils;

public class EventsData {

	ArrayList<Region> regions = new ArrayList<Region>();
	SparseArray<Region> regionById = new SparseArray<Region>();
	ArrayList<District> districts = new ArrayList<District>();
	SparseArray<District> districtById = new SparseArray<District>();
	/**
	 * A district whose region id is not in regionById is filed under a null key, which HashMap
	 * accepts.
	 */
	HashMap<Region, ArrayList<District>> districtsByRegion = new HashMap<Region, ArrayList<District>>();
	ArrayList<City> cities = new ArrayList<City>();
	SparseArray<City> citiesById = new SparseArray<City>();
	HashMap<District, ArrayList<City>> citiesByDistrict = new HashMap<District, ArrayList<City>>();
	ArrayList<EventCategory> eventCategories = new ArrayList<EventCategory>();
	SparseArray<EventCategory> eventCategoryById = new SparseArray<EventCategory>();
	ArrayList<EventCategory> topLevelCategories = new ArrayList<EventCategory>();
	/**
	 * Each category's list starts with the category itself, followed by its direct children, so a
	 * search over a list covers the category and one level below it.
	 */
	HashMap<EventCategory, ArrayList<EventCategory>> subcategoriesByCategory = new HashMap<EventCategory, ArrayList<EventCategory>>();
	/**
	 * Holds only top-level categories and their direct children, each mapped to the top-level
	 * category; deeper categories are resolved by getTopCategoryForCategory walking up parent ids.
	 */
	HashMap<EventCategory, EventCategory> topLevelCategoriesByCategory = new HashMap<EventCategory, EventCategory>();
	HashMap<EventCategory, ArrayList<EventCategory>> parentCategoriesByCategory = new HashMap<EventCategory, ArrayList<EventCategory>>();
	private SparseArray<Venue> venuesById = new SparseArray<Venue>();
	private HashMap<City, ArrayList<Venue>> venuesByCity = new HashMap<City, ArrayList<Venue>>();
	private ArrayList<Venue> specialVenues = new ArrayList<Venue>();
	private ArrayList<Event> events = new ArrayList<Event>();
	private SparseArray<Event> eventsById = new SparseArray<Event>();
	/**
	 * Keyed by each event's out id; when two events share an out id, the one later in the events
	 * list wins.
	 */
	private SparseArray<Event> eventsByEventOutId = new SparseArray<Event>();
	private ArrayList<Performance> performances = new ArrayList<Performance>();
	private SparseArray<Performance> performanceById = new SparseArray<Performance>();
	private HashMap<Venue, ArrayList<Performance>> performancesByVenue = new HashMap<Venue, ArrayList<Performance>>();
	private HashMap<City, ArrayList<Performance>> perfomancesByCity = new HashMap<City, ArrayList<Performance>>();
	private HashMap<Event, ArrayList<Performance>> performancesByEvent = new HashMap<Event, ArrayList<Performance>>();
	private HashMap<District, ArrayList<Performance>> perfomancesByDistrict = new HashMap<District, ArrayList<Performance>>();
	private HashMap<Region, ArrayList<Performance>> perfomancesByRegion = new HashMap<Region, ArrayList<Performance>>();
	private HashMap<EventCategory, ArrayList<Performance>> perfomancesByCategory = new HashMap<EventCategory, ArrayList<Performance>>();
	private HashMap<EventCategory, ArrayList<Event>> eventsByCategory = new HashMap<EventCategory, ArrayList<Event>>();

	private ArrayList<Discount> discounts = new ArrayList<Discount>();
	/**
	 * The value is null for a discount whose performance id is not among the kept performances.
	 */
	private HashMap<Discount, Performance> performancesByDiscounts = new HashMap<Discount, Performance>();

	private ArrayList<Performance> newPerformances = new ArrayList<Performance>();
	private ArrayList<Event> topEvents = new ArrayList<Event>();
	/**
	 * Distinct begin dates of kept performances, in feed order; initPerformances appends to it
	 * without resetting it.
	 */
	private ArrayList<Date> occupiedDates = new ArrayList<Date>();

	private DXGridData dxGridData;
	/**
	 * Set to true only when every init stage finishes without a RuntimeException.
	 */
	private boolean initialized;
	private ArrayList<Venue> venues;

	public EventsData(DXGridData dxGridData) {
		this.dxGridData = dxGridData;
	}

	/**
	 * Zone offset plus daylight-saving offset, in milliseconds, for the default time zone at the
	 * given instant; in a UTC+1 zone during summer time this is 3,600,000 + 3,600,000 = 7,200,000.
	 */
	private long getTimeOffset(long dateInMilliseconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dateInMilliseconds);
		return c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
	}

	/**
	 * Needs districtById from initDistricts; a city whose district id is unknown is grouped under
	 * a null key.
	 */
	private void initCities() {
		this.cities = this.dxGridData.getCities();
		this.citiesById = new SparseArray<City>();
		this.citiesByDistrict = new HashMap<District, ArrayList<City>>();
		for (City city : this.cities) {
			this.citiesById.put(city.getID(), city);
			District key = this.districtById.get(city.getID_District());
			ArrayList<City> perDistrict = this.citiesByDistrict.get(key);
			if (perDistrict == null) {
				perDistrict = new ArrayList<City>();
				this.citiesByDistrict.put(key, perDistrict);
			}
			perDistrict.add(city);
		}
	}

	/**
	 * Reads performanceById, so it must run after initPerformances; a null discount list returns
	 * early and leaves the previous discount map in place.
	 */
	private void initDiscounts() {
		discounts = dxGridData.getDiscounts();
		if (discounts == null) {
			return;
		}

		performancesByDiscounts = new HashMap<Discount, Performance>();
		for (Discount discount : discounts) {
			// A discount for a dropped or unknown performance is stored with a null value, so
			// getPerformance returns null for it.
			Performance performance = performanceById.get(discount.getPerformanceId());
			performancesByDiscounts.put(discount, performance);
		}
	}

	/**
	 * Needs regionById from initRegions to resolve each district's region.
	 */
	private void initDistricts() {
		this.districts = this.dxGridData.getDistricts();
		this.districtById = new SparseArray<District>();
		this.districtsByRegion = new HashMap<Region, ArrayList<District>>();

		for (District district : this.districts) {
			this.districtById.put(district.getID(), district);
			Region key = this.regionById.get(district.getIdRegion());
			ArrayList<District> perRegion = this.districtsByRegion.get(key);
			if (perRegion == null) {
				perRegion = new ArrayList<District>();
				this.districtsByRegion.put(key, perRegion);
			}
			perRegion.add(district);
		}
	}

	/**
	 * Runs three passes: the first registers categories, seeds each subcategory list with the
	 * category itself and collects and renames the top-level ones; the second appends each child
	 * to its parent's list; the third maps top-level categories and their direct children to their
	 * top-level category.
	 */
	private void initEventCategories() {
		this.eventCategories = this.dxGridData.getEventCategories();
		this.eventCategoryById = new SparseArray<EventCategory>();
		this.topLevelCategories = new ArrayList<EventCategory>();
		this.subcategoriesByCategory = new HashMap<EventCategory, ArrayList<EventCategory>>();
		this.topLevelCategoriesByCategory = new HashMap<EventCategory, EventCategory>();

		for (EventCategory eventCategory : this.eventCategories) {

			// The Czech-locality category with id 102 gets no id entry, no list of its own and no
			// top-level slot in this pass.
			if (eventCategory.getLocality() == Locality.cz && eventCategory.getID() == 102) {
				continue;
			}

			// Mapping runs before getID is read, so the index key is the id the category holds
			// after mapping.
			AppCategory.mapCategory(eventCategory);
			this.eventCategoryById.put(eventCategory.getID(), eventCategory);
			ArrayList<EventCategory> categoryList = new ArrayList<EventCategory>();
			categoryList.add(eventCategory);
			this.subcategoriesByCategory.put(eventCategory, categoryList);
			// A parent id of 0 marks a top-level category.
			if (eventCategory.getIdParent() == 0) {
				this.topLevelCategories.add(eventCategory);
				AppCategory appCategory = AppCategory.findCategory(eventCategory);
				// Top-level names are replaced by the localized title of the matching AppCategory,
				// read from the application context's resources.
				String name = BaseApplication.getAppContext().getResources().getString(appCategory.getTitleResId());
				eventCategory.setName(name);
			}
		}
		// The top-level list ends up in the reverse of the order given by the id comparator.
		Collections.sort(this.topLevelCategories, EventCategory.getIdComparator());
		Collections.reverse(this.topLevelCategories);
		// Every child's parent id must have been registered in the first pass, because the
		// parent's list is read without a null check.
		for (EventCategory eventCategory : this.eventCategories) {
			if (eventCategory.getIdParent() == 0) {
				continue;
			}
			EventCategory parentCategory = this.eventCategoryById.get(eventCategory.getIdParent());
			this.subcategoriesByCategory.get(parentCategory).add(eventCategory);
		}

		// Only direct children of a top-level category get an entry here.
		for (EventCategory topLevelCategory : this.topLevelCategories) {
			this.topLevelCategoriesByCategory.put(topLevelCategory, topLevelCategory);
			ArrayList<EventCategory> getSubcategories = this.subcategoriesByCategory.get(topLevelCategory);
			for (EventCategory eventCategory : getSubcategories) {
				this.topLevelCategoriesByCategory.put(eventCategory, topLevelCategory);
			}
		}
	}

	/**
	 * Venues need citiesById, events need eventCategoryById, event-out links need the event list,
	 * and performances need both eventsById and venuesById, which fixes this order.
	 */
	private void initEventData() {
		initVenues();
		initEvents();
		initEventsOut();
		initPerformances();
	}

	/**
	 * An event with several category ids is listed under each of them, and because setCategory
	 * runs on every iteration, the last id decides the event's own category.
	 */
	private void initEvents() {
		this.events = this.dxGridData.getEvents();
		this.eventsById = new SparseArray<Event>();
		this.eventsByCategory = new HashMap<EventCategory, ArrayList<Event>>();

		for (Event event : this.events) {
			this.eventsById.put(event.getId(), event);
			// Category ids are remapped before they are read below.
			AppCategory.mapEventCategoryIds(event);
			event.getEventCategoriesId();
			// An id missing from eventCategoryById gives a null category, which is then set on the
			// event and used as a map key.
			for (int eventCategoryID : event.getEventCategoriesId()) {
				EventCategory category = this.eventCategoryById.get(eventCategoryID);
				event.setCategory(category);
				ArrayList<Event> perCategory = this.eventsByCategory.get(category);
				if (perCategory == null) {
					perCategory = new ArrayList<Event>();
					this.eventsByCategory.put(category, perCategory);
				}
				perCategory.add(event);
			}
		}
	}

	/**
	 * Fills eventsByEventOutId from the events' own out ids; the map built from the feed's
	 * event-out list is only filled here.
	 */
	private void initEventsOut() {
		eventsByEventOutId = new SparseArray<Event>();
		SparseArray<EventOut> mapEventsOut = new SparseArray<EventOut>();
		for (EventOut eventOut : dxGridData.getEventsOut()) {
			mapEventsOut.put(eventOut.getIdOut(), eventOut);
		}

		for (Event event : events) {
			// mapovanie events na eventsOut
			EventOut linkEventOut = mapEventsOut.get(event.getEventOutId());
			eventsByEventOutId.put(event.getEventOutId(), event);
		}
	}

	/**
	 * Keeps only feed entries whose id matches a kept performance, storing the indexed instance;
	 * for feed ids 5 and 9 with 9 dropped, the result holds just performance 5.
	 */
	private void initNewPerformances() {
		this.newPerformances = new ArrayList<Performance>();
		if (this.dxGridData.getNewPerformances() == null) {
			return;
		}
		for (Performance newPerformance : this.dxGridData.getNewPerformances()) {
			Performance performance = this.performanceById.get(newPerformance.getID());
			if (performance == null) {
				continue;
			}
			this.newPerformances.add(performance);
		}
	}

	/**
	 * Throws on a missing event or venue so the caller can drop this performance. The per-event
	 * list is filled before the venue check, so the performance is taken out of it again when the
	 * venue turns out to be missing.
	 */
	private void initPerformance(Performance pf) {
		// Registered before validation; when this method throws, initPerformances removes this
		// entry again.
		this.performanceById.put(pf.getID(), pf);

		Event event = this.eventsById.get(pf.getID_Event());
		if (event == null) {
			throw new RuntimeException("initPerformance with id: " + pf.getID() + " - event is null");
		}
		pf.setEvent(event);

		ArrayList<Performance> perEvent = this.performancesByEvent.get(event);
		if (perEvent == null) {
			perEvent = new ArrayList<Performance>();
			this.performancesByEvent.put(event, perEvent);
		}
		perEvent.add(pf);

		Venue venue = this.venuesById.get(pf.getIdVenueOut());
		if (venue == null) {
			perEvent.remove(pf);
			if (perEvent.isEmpty()) {
				this.performancesByEvent.remove(event);
			}
			throw new RuntimeException("initPerformance with id: " + pf.getID() + " - venue is null");
		}
		pf.setVenue(venue);

		ArrayList<Performance> perVenue = this.performancesByVenue.get(venue);
		if (perVenue == null) {
			perVenue = new ArrayList<Performance>();
			this.performancesByVenue.put(venue, perVenue);
		}
		perVenue.add(pf);

		ArrayList<EventCategory> subcategories = this.subcategoriesByCategory.get(pf.getEvent().getCategory());

		// The performance is filed under every category id of its event, not only the event's own
		// category.
		int[] eventCategoriesId = pf.getEvent().getEventCategoriesId();
		for (int eventCategoryId : eventCategoriesId) {
			EventCategory category = getEventCategoryById(eventCategoryId);

			ArrayList<Performance> perCategory = this.perfomancesByCategory.get(category);
			if (perCategory == null) {
				perCategory = new ArrayList<Performance>();
				this.perfomancesByCategory.put(category, perCategory);
			}
			perCategory.add(pf);
		}

		// A performance that began on an earlier calendar day gets its begin set to the current
		// time; for example, a show that started yesterday evening now begins at the moment init
		// runs.
		boolean beforeToday = isBeforeToday(pf.getBegin());
		if (beforeToday) {
			pf.setBegin(Calendar.getInstance().getTime());
		}
	}

	/**
	 * Iterates with an explicit iterator so a failing performance can be removed from the list
	 * returned by getPerformances while looping over it.
	 */
	private void initPerformances() {
		this.performances = this.dxGridData.getPerformances();
		this.performanceById = new SparseArray<Performance>();
		this.performancesByVenue = new HashMap<Venue, ArrayList<Performance>>();
		this.performancesByEvent = new HashMap<Event, ArrayList<Performance>>();
		this.perfomancesByCategory = new HashMap<EventCategory, ArrayList<Performance>>();

		Iterator<Performance> iterator = this.performances.iterator();
		while (iterator.hasNext()) {
			Performance pf = iterator.next();
			try {
				initPerformance(pf);
				// Dates are compared to the millisecond, so two shows on the same day at different
				// times add two entries.
				if (!this.occupiedDates.contains(pf.getBegin())) {
					this.occupiedDates.add(pf.getBegin());
				}
			} catch (RuntimeException exception) {
				Log.e("EventsData",
						"exception in performance with id: " + pf.getID() + " (" + pf.getLocality().name() + ") exceptionMessage: " + exception.getMessage());
				// After a throw, the id entry is the only trace left in the maps besides the
				// per-event list, which initPerformance has already undone.
				this.performanceById.remove(pf.getID());
				iterator.remove();
				continue;
			}
		}
	}

	/**
	 * The other geography stages look regions up through this id index.
	 */
	private void initRegions() {
		this.regions = this.dxGridData.getRegions();
		this.regionById = new SparseArray<Region>();

		for (Region region : this.regions) {
			this.regionById.put(region.getID(), region);
		}
	}

	/**
	 * Each stage reads performanceById or eventsByEventOutId, so this must run after
	 * initEventData.
	 */
	private void initSpecialData() {
		initDiscounts();
		initNewPerformances();
		initTopEvents();
	}

	/**
	 * Regions, then districts, then cities, because each level resolves its parent through the
	 * index built just before it.
	 */
	private void initStaticData() {
		initRegions();
		initDistricts();
		initCities();
		initEventCategories();
	}

	/**
	 * Keeps the feed order and skips entries whose out id maps to no event.
	 */
	private void initTopEvents() {
		ArrayList<TopEvent> eventsTop100 = dxGridData.getTopEvents();
		topEvents = new ArrayList<Event>();
		for (TopEvent eventTop100 : eventsTop100) {
			Event event = eventsByEventOutId.get(eventTop100.getEventOutId());
			if (event == null) {
				continue;
			}
			topEvents.add(event);
		}
	}

	/**
	 * Each venue's city is replaced by the indexed City with the same id, so later code that goes
	 * through venue.getCity() reaches the same object as citiesById, or null when the id is
	 * unknown.
	 */
	private void initVenues() {
		this.venues = this.dxGridData.getVenues();
		this.venuesById = new SparseArray<Venue>();
		this.venuesByCity = new HashMap<City, ArrayList<Venue>>();
		this.specialVenues = new ArrayList<Venue>();

		for (Venue venue : this.venues) {
			this.venuesById.put(venue.getID(), venue);
			City city = this.citiesById.get(venue.getCity().getID());
			venue.setCity(city);
			ArrayList<Venue> perCity = this.venuesByCity.get(city);
			if (perCity == null) {
				perCity = new ArrayList<Venue>();
				this.venuesByCity.put(city, perCity);
			}
			perCity.add(venue);
			// Special venues are collected in feed order for getSpecialVenues.
			if (venue.isSpecial()) {
				this.specialVenues.add(venue);
			}
		}
	}

	/**
	 * Compares calendar dates only, in the default time zone; with today being 14 March, 13 March
	 * 23:59 gives true, while 14 March 00:01 and any other time today give false.
	 */
	private boolean isBeforeToday(Date dateToCompare) {
		Calendar compareCal = Calendar.getInstance();
		compareCal.setTimeInMillis(dateToCompare.getTime());
		Calendar today = Calendar.getInstance();
		if (compareCal.get(Calendar.YEAR) < today.get(Calendar.YEAR)) {
			return true;
		} else if (compareCal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && compareCal.get(Calendar.MONTH) < today.get(Calendar.MONTH)) {
			return true;
		} else if (compareCal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && compareCal.get(Calendar.MONTH) == today.get(Calendar.MONTH)
				&& compareCal.get(Calendar.DAY_OF_MONTH) < today.get(Calendar.DAY_OF_MONTH)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks the performance lists of the category itself and of its direct children, stopping at
	 * the first match.
	 */
	private boolean isInCategory(Performance pf, EventCategory category) {
		boolean contains = false;

		ArrayList<EventCategory> subcategories = this.subcategoriesByCategory.get(category);
		for (EventCategory eventCategory : subcategories) {
			ArrayList<Performance> perCategory = this.perfomancesByCategory.get(eventCategory);
			if (perCategory != null) {
				if (perCategory.contains(pf)) {
					contains = true;
					break;
				}
			}
		}

		return contains;
	}

	private void optimizeData() {
		removeEmptyCategories();
	}

	/**
	 * Drops every non-top-level category that has no events from eventCategories,
	 * eventCategoryById and its top category's subcategory list; top-level categories stay even
	 * when empty, and the category's own list and its top-level mapping entry are kept.
	 */
	private void removeEmptyCategories() {
		Iterator<EventCategory> iterator = eventCategories.iterator();
		while (iterator.hasNext()) {
			EventCategory eventCategory = iterator.next();
			if (topLevelCategories.contains(eventCategory)) {
				continue;
			}
			// Empty means either no event list was created for the category or the list has no
			// elements.
			boolean isEmpty = eventsByCategory.get(eventCategory) == null || eventsByCategory.get(eventCategory).isEmpty();
			if (!isEmpty) {
				continue;
			}
			// The top category is resolved before the id entry is removed below, because
			// getTopCategoryForCategory looks the category up by id.
			EventCategory topCategoryForCategory = getTopCategoryForCategory(eventCategory);
			ArrayList<EventCategory> subcategories = subcategoriesByCategory.get(topCategoryForCategory);
			if (subcategories != null) {
				subcategories.remove(eventCategory);
			}
			eventCategoryById.remove(eventCategory.getID());
			if (topLevelCategories.contains(eventCategory)) {
				topLevelCategories.remove(eventCategory);
			}
			iterator.remove();

		}
	}

	/**
	 * Joins the events of the category and of its direct children; an event filed under both
	 * appears twice.
	 */
	private ArrayList<Event> searchEventsForCategory(EventCategory category) {
		ArrayList<Event> events = new ArrayList<Event>();
		ArrayList<EventCategory> listSubcategories = this.subcategoriesByCategory.get(category);
		for (EventCategory eventCategory : listSubcategories) {
			ArrayList<Event> listEvents = this.eventsByCategory.get(eventCategory);
			if (listEvents == null) {
				continue;
			}
			events.addAll(listEvents);
		}
		return events;
	}

	/**
	 * Returns an empty list for a category with no subcategory list; a performance filed under
	 * both the category and a child appears once per list.
	 */
	private ArrayList<Performance> searchPerformancesByCategory(EventCategory category) {
		ArrayList<Performance> findedPerformances = new ArrayList<Performance>();
		ArrayList<EventCategory> listSubcategories = this.subcategoriesByCategory.get(category);
		if (listSubcategories == null) {
			return findedPerformances;
		}
		for (EventCategory eventCategory : listSubcategories) {
			ArrayList<Performance> listPerformances = this.perfomancesByCategory.get(eventCategory);
			if (listPerformances == null) {
				continue;
			}
			findedPerformances.addAll(listPerformances);
		}
		return findedPerformances;
	}

	/**
	 * Goes from city to its venues to each venue's performances; a city with no venues gives an
	 * empty list.
	 */
	private ArrayList<Performance> searchPerformancesByCity(City city) {
		ArrayList<Performance> findedPerformances = new ArrayList<Performance>();
		ArrayList<Venue> listVenues = this.venuesByCity.get(city);
		if (listVenues == null) {
			return findedPerformances;
		}
		for (Venue venue : listVenues) {
			ArrayList<Performance> listPerformances = this.performancesByVenue.get(venue);
			if (listPerformances == null) {
				continue;
			}
			findedPerformances.addAll(listPerformances);
		}
		return findedPerformances;
	}

	/**
	 * Chains through the district's cities to searchPerformancesByCity.
	 */
	private ArrayList<Performance> searchPerformancesByDistrict(District district) {
		ArrayList<Performance> findedPerformances = new ArrayList<Performance>();
		ArrayList<City> listCities = this.citiesByDistrict.get(district);
		if (listCities == null) {
			return findedPerformances;
		}
		for (City city : listCities) {
			ArrayList<Performance> listPerformances = this.searchPerformancesByCity(city);
			if (listPerformances == null) {
				continue;
			}
			findedPerformances.addAll(listPerformances);
		}
		return findedPerformances;
	}

	/**
	 * Chains region to districts to cities to venues, so a performance is found only if every link
	 * in that chain was indexed.
	 */
	private ArrayList<Performance> searchPerformancesByRegion(Region region) {
		ArrayList<Performance> findedPerformances = new ArrayList<Performance>();
		ArrayList<District> listDistricts = this.districtsByRegion.get(region);
		if (listDistricts == null) {
			return findedPerformances;
		}
		for (District district : listDistricts) {
			ArrayList<Performance> listPerformances = this.searchPerformancesByDistrict(district);
			if (listPerformances == null) {
				continue;
			}
			findedPerformances.addAll(listPerformances);
		}
		return findedPerformances;
	}

	/**
	 * Sorts in place and returns the same list.
	 */
	private ArrayList<Performance> sort(ArrayList<Performance> performances) {
		Collections.sort(performances, new Performance.StartDateTimeComparator());
		return performances;
	}

	/**
	 * Copies the subcategory list so the index itself is left unchanged, then drops the category
	 * itself and any entry whose parent id is not this category's id.
	 */
	public ArrayList<EventCategory> getCategoryChildren(EventCategory category) {
		ArrayList<EventCategory> listCategories = new ArrayList<EventCategory>();
		if (subcategoriesByCategory.get(category) != null) {
			listCategories.addAll(subcategoriesByCategory.get(category));
		}
		listCategories.remove(category);
		for (EventCategory category2 : listCategories) {
			if (category2.getIdParent() != category.getID()) {
				listCategories.remove(category2);
			}
		}
		return listCategories;
	}

	/**
	 * The null checks cover lookups made before the indexes exist; missing ids give null.
	 */
	public City getCityById(int id) {
		if (citiesById == null) {
			return null;
		}
		return citiesById.get(id);
	}

	public ArrayList<Discount> getDiscounts() {
		return discounts;
	}

	public District getDistrictById(int id) {
		if (districtById == null) {
			return null;
		}
		return districtById.get(id);
	}

	/**
	 * Goes from discount to performance and then to the event by the performance's event id.
	 */
	public Event getEvent(Discount discount) {
		Performance performance = getPerformance(discount);
		return eventsById.get(performance.getID_Event());
	}

	public EventCategory getEventCategoryById(int id) {
		if (eventCategoryById == null) {
			return null;
		}
		return eventCategoryById.get(id);
	}

	public ArrayList<Performance> getNewPerformances() {
		return newPerformances;
	}

	public ArrayList<Date> getOccupiedDates() {
		return occupiedDates;
	}

	public Performance getPerformance(Discount discount) {
		return performancesByDiscounts.get(discount);
	}

	/**
	 * Returns null for an event that has no kept performances.
	 */
	public ArrayList<Performance> getPerformances(Event event) {
		return this.performancesByEvent.get(event);
	}

	public Region getRegionById(int id) {
		if (regionById == null) {
			return null;
		}
		return regionById.get(id);
	}

	public Venue getVenueById(int id) {
		return venuesById.get(id);
	}

	public ArrayList<Region> getRegions() {
		return this.regions;
	}

	public ArrayList<Venue> getSpecialVenues() {
		return specialVenues;
	}

	/**
	 * Re-reads the category from the id index after mapping, so the lookups below use the indexed
	 * instance rather than a caller's copy; if it is not a top-level category or a direct child of
	 * one, the method recurses on the parent. For a category 30 under 20 under top-level 10, 30
	 * has no entry, its parent 20 does, so 10 is returned. An id missing from the index returns
	 * null.
	 */
	public EventCategory getTopCategoryForCategory(EventCategory category) {
		if (category == null) {
			return null;
		}
		AppCategory.mapCategory(category);
		category = eventCategoryById.get(category.getID());
		if (category == null) {
			return null;
		}
		if (topLevelCategoriesByCategory.containsKey(category)) {
			return topLevelCategoriesByCategory.get(category);
		}
		int idParent = category.getIdParent();
		EventCategory parent = getEventCategoryById(idParent);
		return getTopCategoryForCategory(parent);
	}

	public ArrayList<Event> getTopEvents() {
		return topEvents;
	}

	public ArrayList<EventCategory> getTopLevelCategories() {
		return this.topLevelCategories;
	}

	/**
	 * Null data returns without setting initialized; a RuntimeException in any stage skips the
	 * later stages and leaves initialized false, with the maps partly rebuilt.
	 */
	public void init() {
		if (dxGridData == null) {
			return;
		}
		try {
			initStaticData();
			initEventData();
			optimizeData();
			initSpecialData();
		} catch (RuntimeException exception) {
			exception.printStackTrace();
			return;
		}
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Picks candidates by the first non-empty selection among top-level categories, regions and
	 * venues, falling back to all performances, then sorts them and removes those outside the date
	 * window; a null settings object acts as an empty one. Selected districts and cities are not
	 * read here.
	 */
	public ArrayList<Performance> searchPerformances(FilterSettings filterSettings) {
		ArrayList<Performance> findedPerformances = new ArrayList<Performance>();
		if (filterSettings == null) {
			filterSettings = new FilterSettings();
		}

		// Each selected top-level category uses its chosen children or, if none were chosen, its
		// whole subcategory list, and every entry is expanded again by
		// searchPerformancesByCategory, so one performance can be added more than once.
		if (!filterSettings.getTopLevelCategories().isEmpty()) {
			for (EventCategory category : filterSettings.getTopLevelCategories()) {
				ArrayList<EventCategory> listSubcategories = filterSettings.getChildrenCategoriesByParent(category);
				if (listSubcategories.isEmpty()) {
					listSubcategories = subcategoriesByCategory.get(category);
				}
				if (listSubcategories == null) {
					continue;
				}

				for (EventCategory eventCategory : listSubcategories) {
					ArrayList<Performance> listPerformancesByCategory = searchPerformancesByCategory(eventCategory);
					findedPerformances.addAll(listPerformancesByCategory);
				}

			}
			// With regions selected, a performance stays when its venue's district belongs to any
			// selected region or its venue is among the selected venues; with region A and a venue
			// V in region B, shows in A and at V stay, while other shows in B go.
			if (!filterSettings.getSelectedRegions().isEmpty()) {
				Iterator<Performance> iterator = findedPerformances.iterator();
				while (iterator.hasNext()) {
					Performance performance = iterator.next();
					boolean contains = false;

					for (Region region : filterSettings.getSelectedRegions()) {
						if (performance == null || performance.getVenue() == null || performance.getVenue().getCity() == null) {
							continue;
						}
						// The district is reached through the venue's city, and regions are
						// matched by id.
						District performanceDistrict = districtById.get(performance.getVenue().getCity().getID_District());
						if (performanceDistrict != null && region.getID() == performanceDistrict.getIdRegion()) {
							contains = true;
						}
					}

					boolean contains2 = false;
					for (Venue venue : filterSettings.getSelectedVenues()) {
						if (performance.getVenue().getID() != venue.getID()) {
							continue;
						}
						contains2 = true;
						break;
					}
					if (!contains && !contains2) {
						iterator.remove();
					}
				}
			} else if (!filterSettings.getSelectedVenues().isEmpty()) {
				// With no regions but some venues selected, only performances at those venues
				// stay.
				Iterator<Performance> iterator = findedPerformances.iterator();
				while (iterator.hasNext()) {
					Performance performance = iterator.next();
					boolean contains = false;
					for (Venue venue : filterSettings.getSelectedVenues()) {
						if (performance.getVenue().getID() != venue.getID()) {
							continue;
						}
						contains = true;
						break;
					}
					if (!contains) {
						iterator.remove();
					}

				}

			}

		} else if (!filterSettings.getSelectedRegions().isEmpty()) {
			// Without categories, the result is the union of each selected region's performances.
			for (Region region : filterSettings.getSelectedRegions()) {
				ArrayList<Performance> perByRegion = searchPerformances(region);
				if (perByRegion == null) {
					continue;
				}
				findedPerformances.addAll(perByRegion);
			}
		} else if (!filterSettings.getSelectedVenues().isEmpty()) {
			// Tracks the regions already searched, so two selected venues in the same region
			// trigger one region search.
			ArrayList<Region> searchedRegions = new ArrayList<Region>();
			for (Venue venue : filterSettings.getSelectedVenues()) {
				// Each venue's city, district and region are resolved through the indexes, and
				// every lookup is expected to succeed.
				City city = citiesById.get(venue.getCity().getID());
				District district = districtById.get(city.getID_District());
				Region region = regionById.get(district.getIdRegion());
				if (searchedRegions.contains(region)) {
					continue;
				}
				searchedRegions.add(region);
				ArrayList<Performance> perByRegion = searchPerformances(region);
				if (perByRegion == null) {
					continue;
				}
				findedPerformances.addAll(perByRegion);
			}

			// Narrows the region results down to the selected venues.
			for (Iterator<Performance> iterator = findedPerformances.iterator(); iterator.hasNext();) {
				Performance performance = iterator.next();
				boolean contains = false;
				for (Venue venue : filterSettings.getSelectedVenues()) {
					if (performance.getVenue().getID() != venue.getID()) {
						continue;
					}
					contains = true;
					break;
				}
				if (!contains) {
					iterator.remove();
				}
			}

		} else {
			// Copies into the new list so the sort below reorders the copy, not this.performances.
			findedPerformances.addAll(this.performances);
		}

		// Sorting comes before the date filter, and removal through the iterator keeps the sorted
		// order.
		findedPerformances = sort(findedPerformances);
		// A fromDate of 0 means now. The local zone offset is then added; for fromDate
		// 1,000,000,000,000 in a UTC+1 zone without daylight saving the bound becomes
		// 1,000,003,600,000.
		long fromTime = filterSettings.fromDate;
		long timeOffset;
		if (fromTime == 0) {
			fromTime = DateFormatUtils.getCurrentTimeInMillis();
			timeOffset = getTimeOffset(DateFormatUtils.getCurrentTimeInMillis());
		} else {
			timeOffset = getTimeOffset(fromTime);
		}
		fromTime += timeOffset;

		// A toDate of 0 means no upper bound, and no zone offset is added to it.
		long toTime = filterSettings.toDate;

		for (Iterator<Performance> iterator = findedPerformances.iterator(); iterator.hasNext();) {
			Performance performance = iterator.next();
			// The lower bound tests the visible-till time, not the begin, so a performance still
			// visible after starting is kept; the upper bound drops only performances beginning
			// strictly after toTime.
			if (performance.getVisibleTillInMilliseconds() < fromTime) {
				iterator.remove();
			} else if (toTime != 0 && performance.getBeginInMilliseconds() > toTime) {
				iterator.remove();
			}
		}
		return findedPerformances;
	}

	/**
	 * Sorts this.performances in place.
	 */
	private ArrayList<Performance> searchPerformances() {
		return sort(this.performances);
	}

	private ArrayList<Performance> searchPerformances(EventCategory category) {
		return searchPerformancesByCategory(category);
	}

	private ArrayList<Performance> searchPerformances(City city) {
		return searchPerformances(city, null);
	}

	/**
	 * Both null returns the performance list itself rather than a copy; one argument set uses the
	 * matching single search; both set filters the city's performances through isInCategory.
	 */
	private ArrayList<Performance> searchPerformances(City city, EventCategory category) {
		if (city == null && category == null) {
			return this.performances;
		}
		if (city != null && category == null) {
			return searchPerformancesByCity(city);
		}
		if (city == null && category != null) {
			return searchPerformancesByCategory(category);
		}
		ArrayList<Performance> findedPerformances = new ArrayList<Performance>();
		ArrayList<Performance> perByCity = searchPerformancesByCity(city);
		for (Performance pf : perByCity) {
			boolean isInCategory = isInCategory(pf, category);
			if (isInCategory) {
				findedPerformances.add(pf);
			}
		}
		return findedPerformances;
	}

	private ArrayList<Performance> searchPerformances(District district) {
		return searchPerformances(district, null);
	}

	/**
	 * Same four cases as the city form, with the district search in place of the city search.
	 */
	private ArrayList<Performance> searchPerformances(District district, EventCategory category) {
		if (district == null && category == null) {
			return this.performances;
		}
		if (district != null && category == null) {
			return searchPerformancesByDistrict(district);
		}
		if (district == null && category != null) {
			return searchPerformancesByCategory(category);
		}
		ArrayList<Performance> findedPerformances = new ArrayList<Performance>();
		ArrayList<Performance> perByDistrict = searchPerformancesByDistrict(district);
		for (Performance pf : perByDistrict) {
			boolean isInCategory = isInCategory(pf, category);
			if (isInCategory) {
				findedPerformances.add(pf);
			}
		}
		return findedPerformances;
	}

	private ArrayList<Performance> searchPerformances(Region region) {
		return searchPerformances(region, null);
	}

	/**
	 * Same four cases as the city form, with the region search in place of the city search.
	 */
	private ArrayList<Performance> searchPerformances(Region region, EventCategory category) {
		if (region == null && category == null) {
			return this.performances;
		}
		if (region != null && category == null) {
			return searchPerformancesByRegion(region);
		}
		if (region == null && category != null) {
			return searchPerformancesByCategory(category);
		}
		ArrayList<Performance> findedPerformances = new ArrayList<Performance>();
		ArrayList<Performance> perByRegion = searchPerformancesByRegion(region);
		for (Performance pf : perByRegion) {
			boolean isInCategory = isInCategory(pf, category);
			if (isInCategory) {
				findedPerformances.add(pf);
			}
		}
		return findedPerformances;
	}

	/**
	 * Holds the user's filter selections: chosen top-level categories, chosen children per parent,
	 * regions, districts, cities, venues and a date window in milliseconds, where 0 means unset.
	 */
	public static class FilterSettings implements Parcelable {

		private ArrayList<EventCategory> selectedParentCategories = new ArrayList<EventCategory>();
		private HashMap<EventCategory, ArrayList<EventCategory>> selectedChildrenCategoriesByParent = new HashMap<EventCategory, ArrayList<EventCategory>>();

		private ArrayList<Region> selectedRegions = new ArrayList<Region>();
		private ArrayList<District> selectedDistricts = new ArrayList<District>();
		private ArrayList<City> selectedCities = new ArrayList<City>();

		private ArrayList<Venue> selectedVenues = new ArrayList<Venue>();

		private long fromDate;
		private long toDate;

		/**
		 * Rebuilds instances through the Parcel constructor, which reads fields in the order
		 * writeToParcel writes them.
		 */
		public static final Creator<FilterSettings> CREATOR = new Creator<FilterSettings>() {
			@Override
			public FilterSettings createFromParcel(Parcel source) {
				return new FilterSettings(source);
			}

			@Override
			public FilterSettings[] newArray(int size) {
				return new FilterSettings[size];
			}
		};

		public FilterSettings() {

		}

		/**
		 * Must mirror writeToParcel exactly: a parent count, then each parent with its child list,
		 * then four typed lists, then two longs. A parent written with a null child list reads
		 * back with a null map value.
		 */
		private void readFromParcel(Parcel source) {
			int size = source.readInt();
			for (int i = 0; i < size; i++) {
				EventCategory parentCategory = source.readParcelable(EventCategory.class.getClassLoader());
				this.selectedParentCategories.add(parentCategory);

				ArrayList<EventCategory> childrenCategories = source.createTypedArrayList(EventCategory.CREATOR);
				this.selectedChildrenCategoriesByParent.put(parentCategory, childrenCategories);
			}

			this.selectedRegions = source.createTypedArrayList(Region.CREATOR);
			this.selectedDistricts = source.createTypedArrayList(District.CREATOR);
			this.selectedCities = source.createTypedArrayList(City.CREATOR);
			this.selectedVenues = source.createTypedArrayList(Venue.CREATOR);

			this.fromDate = source.readLong();
			this.toDate = source.readLong();
		}

		// Categories
		public void add(EventsData eventsData, EventCategory category) {
			// A category in eventsData's top-level list goes to the parent list; any other one is
			// filed under the parent found by its parent id. No duplicate check is made, so adding
			// the same child twice stores it twice.
			if (eventsData == null || category == null) {
				return;
			}
			boolean isTopLevelCategory = eventsData.getTopLevelCategories().contains(category);
			if (isTopLevelCategory) {
				this.selectedParentCategories.add(category);
			} else {
				int parentCategoryId = category.getIdParent();
				EventCategory parentCategory = eventsData.getEventCategoryById(parentCategoryId);
				ArrayList<EventCategory> childrenCategories = this.selectedChildrenCategoriesByParent.get(parentCategory);
				if (childrenCategories == null) {
					childrenCategories = new ArrayList<EventCategory>();
					this.selectedChildrenCategoriesByParent.put(parentCategory, childrenCategories);
				}

				childrenCategories.add(category);

			}
		}

		/**
		 * Resets everything, including both date bounds, to the unset value 0.
		 */
		public void clear() {
			this.selectedParentCategories.clear();
			this.selectedChildrenCategoriesByParent.clear();
			this.selectedRegions.clear();
			this.selectedDistricts.clear();
			this.selectedCities.clear();
			this.selectedVenues.clear();
			this.fromDate = 0;
			this.toDate = 0;
		}

		/**
		 * Never returns null; the empty list returned for an unknown parent is new and not stored,
		 * so adding to it changes nothing here.
		 */
		public ArrayList<EventCategory> getChildrenCategoriesByParent(EventCategory parent) {
			ArrayList<EventCategory> arrayList = this.selectedChildrenCategoriesByParent.get(parent);
			if (arrayList == null) {
				arrayList = new ArrayList<EventCategory>();
			}
			return arrayList;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public long getFromDate() {
			return this.fromDate;
		}

		/**
		 * Lists each selected parent followed by its chosen children; children whose parent is not
		 * selected are not included.
		 */
		public ArrayList<EventCategory> getSelectedCategories() {
			ArrayList<EventCategory> listCategories = new ArrayList<EventCategory>();
			for (EventCategory category : this.selectedParentCategories) {
				listCategories.add(category);
				if (this.selectedChildrenCategoriesByParent.containsKey(category)) {
					if (this.selectedChildrenCategoriesByParent.get(category) != null) {
						listCategories.addAll(this.selectedChildrenCategoriesByParent.get(category));
					}
				}
			}
			return listCategories;
		}

		public ArrayList<City> getSelectedCities() {
			return selectedCities;
		}

		public ArrayList<District> getSelectedDistricts() {
			return selectedDistricts;
		}

		public ArrayList<EventCategory> getSelectedParentCategories() {
			return this.selectedParentCategories;
		}

		public ArrayList<Region> getSelectedRegions() {
			return this.selectedRegions;
		}

		public ArrayList<Venue> getSelectedVenues() {
			return this.selectedVenues;
		}

		public long getToDate() {
			return this.toDate;
		}

		public ArrayList<EventCategory> getTopLevelCategories() {
			return this.selectedParentCategories;
		}

		/**
		 * Districts, cities and chosen children alone do not count as settings.
		 */
		public boolean hasAnySettings() {
			int size = this.selectedParentCategories.size();
			if (size > 0) {
				return true;
			}
			if (this.selectedRegions.size() > 0) {
				return true;
			}
			if (this.selectedVenues.size() > 0) {
				return true;
			}
			if (this.fromDate > 0) {
				return true;
			}
			if (this.toDate > 0) {
				return true;
			}
			return false;
		}

		/**
		 * Needs a non-null category, and a non-null eventsData when the category has a parent id;
		 * a child counts as selected only when it is listed under its parent.
		 */
		public boolean isSelected(EventsData eventsData, EventCategory category) {
			ArrayList<EventCategory> arraySubcategories = null;
			if (category.getIdParent() != 0) {
				int parentCategoryId = category.getIdParent();
				EventCategory getParent = eventsData.getEventCategoryById(parentCategoryId);
				arraySubcategories = this.selectedChildrenCategoriesByParent.get(getParent);
			}
			return this.selectedParentCategories.contains(category) || arraySubcategories != null && arraySubcategories.contains(category);
		}

		/**
		 * Removing a top-level category also drops its chosen children; removing a child leaves
		 * its parent's list in place even when it becomes empty.
		 */
		public void remove(EventsData eventsData, EventCategory category) {
			if (eventsData == null || category == null) {
				return;
			}
			if (category.getIdParent() == 0 && eventsData.getTopLevelCategories().contains(category)) {
				this.selectedParentCategories.remove(category);
				this.selectedChildrenCategoriesByParent.remove(category);
			} else if (category.getIdParent() != 0) {
				int parentCategoryId = category.getIdParent();
				EventCategory parentCategory = eventsData.getEventCategoryById(parentCategoryId);
				ArrayList<EventCategory> listChildren = this.selectedChildrenCategoriesByParent.get(parentCategory);
				if (listChildren != null) {
					listChildren.remove(category);
				}
			}

		}

		public void removeFromDate() {
			this.fromDate = 0;
		}

		public void removeToDate() {
			this.toDate = 0;
		}

		public void setFromDate(long fromDate) {
			this.fromDate = fromDate;
		}

		public void setToDate(long toDate) {
			this.toDate = toDate;
		}

		/**
		 * Writes one child list per selected parent, so children stored under a parent that is not
		 * itself selected are not carried through the parcel.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			int size = this.selectedParentCategories.size();
			dest.writeInt(size);

			for (EventCategory parentCategory : this.selectedParentCategories) {
				dest.writeParcelable(parentCategory, flags);
				dest.writeTypedList(this.selectedChildrenCategoriesByParent.get(parentCategory));
			}
			dest.writeTypedList(this.selectedRegions);
			dest.writeTypedList(this.selectedDistricts);
			dest.writeTypedList(this.selectedCities);
			dest.writeTypedList(this.selectedVenues);

			dest.writeLong(this.fromDate);
			dest.writeLong(this.toDate);
		}

		// Regions

		public void add(EventsData eventsData, Region region) {
			// eventsData is only checked for null; a region already selected is not added again.
			if (eventsData == null || region == null) {
				return;
			}
			if (!this.selectedRegions.contains(region)) {
				this.selectedRegions.add(region);
			}
		}

		public void remove(EventsData eventsData, Region region) {
			if (eventsData == null || region == null) {
				return;
			}
			if (this.selectedRegions.contains(region)) {
				this.selectedRegions.remove(region);
			}
		}

		// Districts

		public void add(EventsData eventsData, District district) {
			// Same rules as for regions: null arguments are ignored and duplicates are skipped.
			if (eventsData == null || district == null) {
				return;
			}
			if (!selectedDistricts.contains(district)) {
				selectedDistricts.add(district);
			}
		}

		public void remove(EventsData eventsData, District district) {
			if (eventsData == null || district == null) {
				return;
			}
			if (selectedDistricts.contains(district)) {
				selectedDistricts.remove(district);
			}
		}

		/**
		 * Membership relies on the list's contains, so it depends on Region equality.
		 */
		public boolean isSelected(EventsData eventsData, Region region) {
			return this.selectedRegions.contains(region);
		}

		public boolean isSelected(EventsData eventsData, Venue venue) {
			return this.selectedVenues.contains(venue);
		}

		/**
		 * Used by CREATOR; the field initializers run before readFromParcel fills the lists.
		 */
		protected FilterSettings(Parcel in) {
			this.readFromParcel(in);
		}

		// Cities

		public void add(EventsData eventsData, City city) {
			// Same rules as for regions: null arguments are ignored and duplicates are skipped.
			if (eventsData == null || city == null) {
				return;
			}
			if (!selectedCities.contains(city)) {
				selectedCities.add(city);
			}
		}

		public void remove(EventsData eventsData, City city) {
			if (eventsData == null || city == null) {
				return;
			}
			if (selectedCities.contains(city)) {
				selectedCities.remove(city);
			}
		}

		// Venues

		public void add(EventsData eventsData, Venue venue) {
			// Same rules as for regions: null arguments are ignored and duplicates are skipped;
			// searchPerformances matches these venues by id.
			if (eventsData == null || venue == null) {
				return;
			}
			if (!selectedVenues.contains(venue)) {
				selectedVenues.add(venue);
			}
		}

		public void remove(EventsData eventsData, Venue venue) {
			if (eventsData == null || venue == null) {
				return;
			}
			if (selectedVenues.contains(venue)) {
				selectedVenues.remove(venue);
			}
		}
	}

}
