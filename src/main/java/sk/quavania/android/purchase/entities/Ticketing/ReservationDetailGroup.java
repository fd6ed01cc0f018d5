/*
 * Groups one event, its performance, its organizer and the seats reserved for it, forming one
 * entry of a grouped reservation detail. Jackson fills it through the setters. It is parceled with
 * the three nested objects first and the seat list last, an order the Parcel constructor repeats.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReservationDetailGroup implements Parcelable {
    private Event event;
    private Performance performance;
    private Organizer organizer;
    private ArrayList<Seat> seats;

    public ReservationDetailGroup() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Event getEvent() {
        return event;
    }

    public Organizer getOrganizer() {
        return organizer;
    }

    public Performance getPerformance() {
        return performance;
    }

    public ArrayList<Seat> getSeats() {
        return seats;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setOrganizer(Organizer organizer) {
        this.organizer = organizer;
    }

    public void setPerformance(Performance performance) {
        this.performance = performance;
    }

    public void setSeats(ArrayList<Seat> seats) {
        this.seats = seats;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.event, flags);
        dest.writeParcelable(this.performance, flags);
        dest.writeParcelable(this.organizer, flags);
        // A null seat list is written as -1 and comes back null.
        // GroupedReservationsDetail.getSummaryPrice iterates this list for each group.
        dest.writeTypedList(this.seats);
    }

    /**
     * Reads in writeToParcel's order, using each nested type's class loader so Android can find
     * that type's CREATOR.
     */
    protected ReservationDetailGroup(Parcel in) {
        this.event = in.readParcelable(Event.class.getClassLoader());
        this.performance = in.readParcelable(Performance.class.getClassLoader());
        this.organizer = in.readParcelable(Organizer.class.getClassLoader());
        this.seats = in.createTypedArrayList(Seat.CREATOR);
    }

    public static final Parcelable.Creator<ReservationDetailGroup> CREATOR = new Parcelable.Creator<ReservationDetailGroup>() {
        @Override
        public ReservationDetailGroup createFromParcel(Parcel source) {
            return new ReservationDetailGroup(source);
        }

        @Override
        public ReservationDetailGroup[] newArray(int size) {
            return new ReservationDetailGroup[size];
        }
    };
}
