/*
 * Builds and queries an in-memory hierarchy of event categories from the list given to the
 * constructor. init must run first: it fills the id index, the per-category lists of direct
 * children and the map from categories to their top-level root, and sets initialized only if that
 * finishes without a runtime exception. The lookups then resolve an event's first category id to
 * its category, its root category and its AppCategory.
 */
package sk.quavania.android.entities;

import android.util.SparseArray;

import app.base.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import sk.quavania.android.app.AppCategory;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Event.EventCategory;
import sk.quavania.library.Locality;

public class StaticData {
	private boolean initialized;

	SparseArray<EventCategory> eventCategoryById;
	ArrayList<EventCategory> eventCategories;

	ArrayList<EventCategory> topLevelCategories;
	/**
	 * Each list holds the category itself followed by its direct children.
	 */
	HashMap<EventCategory, ArrayList<EventCategory>> subcategoriesByCategory;
	/**
	 * Holds only top-level categories and their direct children; deeper categories are resolved by
	 * climbing through parents.
	 */
	HashMap<EventCategory, EventCategory> topLevelCategoriesByCategory;

	HashMap<EventCategory, ArrayList<EventCategory>> parentCategoriesByCategory;

	public StaticData(ArrayList<EventCategory> eventCategories) {
		this.eventCategories = eventCategories;
	}

	private void initEventCategories() {
		eventCategoryById = new SparseArray<EventCategory>();
		topLevelCategories = new ArrayList<EventCategory>();
		subcategoriesByCategory = new HashMap<EventCategory, ArrayList<EventCategory>>();
		topLevelCategoriesByCategory = new HashMap<EventCategory, EventCategory>();

		for (EventCategory category : eventCategories) {

			// category 102 of the CZ locality is skipped
			if (category.getLocality() == Locality.cz) {
				if (category.getID() == 102) continue;
			}

			AppCategory.mapCategory(category);

			eventCategoryById.put(category.getID(), category);

			// The list is seeded with the category itself, which is why getCategoryChildren
			// removes it again.
			ArrayList<EventCategory> subcategories = new ArrayList<EventCategory>();
			subcategories.add(category);
			subcategoriesByCategory.put(category, subcategories);

			// A parent id of 0 marks a root; roots have their name replaced by the string resource
			// of the matching AppCategory.
			if (category.getIdParent() == 0) {
				topLevelCategories.add(category);
				AppCategory mCategory = AppCategory.findCategory(category);
				String categoryName = BaseApplication.getAppContext().getResources().getString(mCategory.getTitleResId());
				category.setName(categoryName);
			}
		}

		// Sorting with the id comparator and then reversing leaves the roots in the inverse of
		// that comparator's order.
		Collections.sort(topLevelCategories, EventCategory.getIdComparator());
		Collections.reverse(topLevelCategories);

		// the root categories need to have all of their categories in place,
		// so for each child we look up the parent and populate the lists
		for (EventCategory category : eventCategories) {
			if (category.getIdParent() == 0) continue;

			// The parent is looked up in the id index, so it has to be a category that the first
			// loop kept.
			EventCategory parent = eventCategoryById.get(category.getIdParent());
			subcategoriesByCategory.get(parent).add(category);
		}

		// map the top level categories back to their root
		for (EventCategory parentCategory : topLevelCategories) {

			// Example: root 1 with child 5 and grandchild 9 gives lists 1→[1,5] and 5→[5,9], and
			// this loop maps both 1 and 5 to 1; 9 is left out and is resolved later by recursion.
			topLevelCategoriesByCategory.put(parentCategory, parentCategory);
			for (EventCategory childCategory : this.subcategoriesByCategory.get(parentCategory)) {
				topLevelCategoriesByCategory.put(childCategory, parentCategory);
			}
		}
	}

	public ArrayList<EventCategory> getCategoryChildren(EventCategory category) {
		ArrayList<EventCategory> ret = new ArrayList<EventCategory>();

		// Works on a copy, so the stored list is left unchanged; a category without a list yields
		// an empty result.
		if (subcategoriesByCategory.get(category) != null) ret.addAll(subcategoriesByCategory.get(category));
		ret.remove(category);
		for (EventCategory c : ret) {
			if (c.getIdParent() != category.getID()) ret.remove(c);
		}

		return ret;
	}

	public AppCategory getCategoryForEvent(Event event) {
		// Only the event's first category id counts; a missing event, an empty id array or no
		// matching AppCategory gives notDef.
		if (event == null || event.getEventCategoriesId() == null || event.getEventCategoriesId().length == 0) return AppCategory.notDef;
		AppCategory retVal = AppCategory.findCategory(getTopCategoryForCategory(getEventCategoryById(event.getEventCategoriesId()[0])));
		if (retVal == null) retVal = AppCategory.notDef;
		return retVal;

	}

	/**
	 * Returns null before init has built the index; most other lookups need init to have run.
	 */
	public EventCategory getEventCategoryById(int id) {
		if (eventCategoryById == null) return null;
		return eventCategoryById.get(id);
	}

	public EventCategory getEventCategoryForEvent(Event event) {
		if (event == null) return null;
		if (event.getEventCategoriesId() == null || event.getEventCategoriesId().length == 0) return null;

		return getEventCategoryById(event.getEventCategoriesId()[0]);
	}

	public EventCategory getTopCategoryForCategory(EventCategory category) {

		if (category == null) return null;

		AppCategory.mapCategory(category);

		// The category is fetched again by id, so a different instance with the same id still
		// resolves, and an unknown id gives null. If the stored category is not in the root map,
		// the search repeats on its parent: in the example above, 9 climbs to 5, which maps to
		// root 1.
		EventCategory _category = eventCategoryById.get(category.getID());
		if (_category == null) return null;

		if (topLevelCategoriesByCategory.containsKey(_category)) return topLevelCategoriesByCategory.get(_category);

		return getTopCategoryForCategory(getEventCategoryById(_category.getIdParent()));
	}

	public ArrayList<EventCategory> getTopLevelCategories() {
		return topLevelCategories;
	}

	public void init() {
		// Without a category list nothing is built and initialized stays false. A runtime
		// exception is printed and also leaves initialized false, while the maps built up to that
		// point remain in place.
		if (eventCategories == null) return;

		try {
			initEventCategories();
			optimizeData();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}

		initialized = true;

	}

	private void optimizeData() {
	}

	public boolean isInitialized() {
		return initialized;
	}
}
