/*
 * Holds one price category of a performance, filled by Jackson from the JSON keys named on its
 * fields and passed between Android components as a Parcelable. Unknown JSON keys are ignored.
 * Performance writes its priceCategories list with writeTypedList and rebuilds it through this
 * CREATOR.
 */
package sk.quavania.android.purchase.entities.Performance;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Holds PriceCategory data
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceCategory implements Parcelable {

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the annotated
     * fields.
     */
    public PriceCategory() {}

    public String getColor() {
        return color;
    }

    public int getID() {
        return ID;
    }

    public ArrayList<MandatoryService> getMandatoryServices() {
        return mandatoryServices;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public int getSeatsFreeCount() {
        return seatsFreeCount;
    }

    /**
     * Returns the stored flag as received; it is not computed from seatsFreeCount.
     */
    public boolean hasFreeSeats() {
        return hasFreeSeats;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setHasFreeSeats(boolean hasFreeSeats) {
        this.hasFreeSeats = hasFreeSeats;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setMandatoryServices(ArrayList<MandatoryService> mandatoryServices) {
        this.mandatoryServices = mandatoryServices;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setSeatsFreeCount(int seatsFreeCount) {
        this.seatsFreeCount = seatsFreeCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeString(this.name);
        dest.writeString(this.color);
        dest.writeFloat(this.price);
        dest.writeInt(this.seatsFreeCount);
        // The boolean goes into the parcel as a single byte, 1 or 0, and the constructor reads any
        // nonzero byte as true.
        dest.writeByte((byte) (hasFreeSeats ? 1 : 0));
        // A null list is written as a marker, and createTypedArrayList turns it back into null,
        // not an empty list.
        dest.writeTypedList(this.mandatoryServices);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a field added to one
     * method must be added at the same position in the other.
     */
    protected PriceCategory(Parcel in) {
        this.ID = in.readInt();
        this.name = in.readString();
        this.color = in.readString();
        this.price = in.readFloat();
        this.seatsFreeCount = in.readInt();
        this.hasFreeSeats = in.readByte() != 0;
        this.mandatoryServices = in.createTypedArrayList(MandatoryService.CREATOR);
    }

    public static final Parcelable.Creator<PriceCategory> CREATOR = new Parcelable.Creator<PriceCategory>() {
        @Override
        public PriceCategory createFromParcel(Parcel source) {
            return new PriceCategory(source);
        }

        @Override
        public PriceCategory[] newArray(int size) {
            return new PriceCategory[size];
        }
    };

    @JsonProperty("ID")
    private int ID;

    @JsonProperty("Name")
    private String name;

    @JsonProperty("Color")
    private String color;

    @JsonProperty("Price")
    private float price;

    @JsonProperty("SeatsFreeCount")
    private int seatsFreeCount;

    @JsonProperty("HasFreeSeats")
    private boolean hasFreeSeats;

    /**
     * Starts as an empty list, so JSON without MandatoryServices leaves it empty rather than null.
     */
    @JsonProperty("MandatoryServices")
    private ArrayList<MandatoryService> mandatoryServices = new ArrayList<>();
}
