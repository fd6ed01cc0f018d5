/*
 * Bundles a server answer about resale: one ResaleParams object plus lists of Resale entries and
 * TicketForResale tickets, which Jackson fills from the PerformanceResaleParams, Resales and
 * Tickets keys. The same three parts are written to and read from a Parcel in a fixed order,
 * nesting the parcel formats of ResaleParams and of each list element inside this one.
 */
package sk.quavania.android.purchase.entities.resale;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketResaleWrapper implements Parcelable {

    /**
     * Stays null when the JSON lacks PerformanceResaleParams. writeParcelable and readParcelable
     * carry that null across a parcel.
     */
    private ResaleParams params;
    /**
     * Both lists stay null if their keys are missing. writeTypedList and createTypedArrayList keep
     * a null list null across a parcel.
     */
    private ArrayList<Resale> resales;
    private ArrayList<TicketForResale> tickets;

    @JsonProperty("PerformanceResaleParams")
    private void setParams(ResaleParams params) {
        this.params = params;
    }

    @JsonProperty("Resales")
    private void setResales(ArrayList<Resale> resales) {
        this.resales = resales;
    }

    @JsonProperty("Tickets")
    private void setTickets(ArrayList<TicketForResale> tickets) {
        this.tickets = tickets;
    }

    public ResaleParams getParams() {
        return params;
    }

    public ArrayList<Resale> getResales() {
        return resales;
    }

    public ArrayList<TicketForResale> getTickets() {
        return tickets;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is params, resales, then tickets, and the Parcel constructor below must read
        // in that same order.
        dest.writeParcelable(this.params, flags);
        dest.writeTypedList(resales);
        dest.writeTypedList(tickets);
    }

    public TicketResaleWrapper() {
    }

    protected TicketResaleWrapper(Parcel in) {
        this.params = in.readParcelable(ResaleParams.class.getClassLoader());
        this.resales = in.createTypedArrayList(Resale.CREATOR);
        // The tickets are read with TicketForResale.CREATOR so that each element's trailing flag
        // byte is consumed before the next element starts.
        this.tickets = in.createTypedArrayList(TicketForResale.CREATOR);
    }

    public static final Parcelable.Creator<TicketResaleWrapper> CREATOR = new Parcelable.Creator<TicketResaleWrapper>() {
        @Override
        public TicketResaleWrapper createFromParcel(Parcel source) {
            return new TicketResaleWrapper(source);
        }

        @Override
        public TicketResaleWrapper[] newArray(int size) {
            return new TicketResaleWrapper[size];
        }
    };
}
