/*
 * Maps each buy-tickets section key to the BuyTicketsSectionFragment subclass that implements it.
 * createSection builds a new instance through that class's public no-argument constructor on each
 * call, so every section fragment class listed needs one.
 */
package app.buytickets.dialogs;

import sk.quavania.android.purchase.fragments.BuyTickets.sections.BuyTicketsSectionFragment;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.DeliveryStatusSection;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.DiscountSection;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.EmailSection;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.EventNameSection;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.FeesSection;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.OptionalServicesSection;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.PayOptionsSection;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.SeatSelectionSection;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.SpecialTermsSection;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.VenueSection;

public enum SectionType {

    header(EventNameSection.class),
    basicInfo(VenueSection.class),
    selectSeats(SeatSelectionSection.class),
    discounts(DiscountSection.class),
    optionalServices(OptionalServicesSection.class),
    ticketInfo(DeliveryStatusSection.class),
    fees(FeesSection.class),
    account(EmailSection.class),
    payOptions(PayOptionsSection.class),
    buyButton(SpecialTermsSection.class);

    private Class<? extends BuyTicketsSectionFragment> clazz;

    SectionType(Class<? extends BuyTicketsSectionFragment> clazz) {
        this.clazz = clazz;
    }

    /**
     * Returns null after printing the stack trace when the class cannot be instantiated or its
     * constructor is inaccessible, so callers must handle null; exceptions thrown inside the
     * constructor itself are rethrown by Class.newInstance.
     */
    public BuyTicketsSectionFragment createSection() {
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
