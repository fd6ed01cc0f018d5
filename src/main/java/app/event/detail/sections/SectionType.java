/*
 * Lists the kinds of event detail section, each tied to the BaseSection subclass that renders it.
 */
package app.event.detail.sections;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;

public enum SectionType {
    header(HeaderSection.class),
    informationHeader(InformationHeaderSection.class),
    about(AboutSection.class),
    dates(DatesSection.class),
    cities(CitiesSection.class),
    map(MapSection.class),
    changes(ChangesSection.class),
    performances(PerformancesVenueFragment.class),
    performancesCalendar(PerformancesCalendarFragment.class);

    private Class<? extends BaseSection> clazz;

    SectionType(Class<? extends BaseSection> clazz) {
        this.clazz = clazz;
    }

    /**
     * Creates the bound class through its no-argument constructor. On an instantiation or access
     * failure it prints the stack trace and returns null, so callers must handle a null section.
     */
    public BaseSection createSection(Event event, ArrayList<Performance> performances) {
        BaseSection section = null;
        try {
            section = clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return section;
    }
}
