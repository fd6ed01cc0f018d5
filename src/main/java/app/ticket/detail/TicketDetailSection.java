/*
 * Lists the ticket detail sections in declaration order, each tied to the fragment class that
 * renders it.
 */
package app.ticket.detail;

public enum TicketDetailSection {
    header(EventImageFragment.class),
    activate(TicketActivationFragment.class),
    resale(TicketResalesFragment.class),
    tickets(TicketSeatsFragment.class),
    performances(TicketPerformancesFragment.class),
    informationHeader(EmptyDetailFragment.class),
    dates(PerformanceFragment.class),
    cities(VenueFragment.class),
    map(MapFragment.class),
    about(EventDescriptionFragment.class),
    changes(ChangesCancellationsFragment.class);

    private Class<? extends TicketDetailSectionFragment> clazz;

    TicketDetailSection(Class<? extends TicketDetailSectionFragment> clazz) {
        this.clazz = clazz;
    }

    /**
     * Builds a new fragment by reflection through the class's no-argument constructor; if
     * instantiation or access fails, the exception is only printed and null is returned, so
     * callers must handle null.
     */
    public TicketDetailSectionFragment createFragment() {
        try {
            return clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;

    }
}
