/*
 * Represents one seat on a ticket: its name, row, sector, price, insurance, barcode, discount and
 * owner details. Jackson binds the private fields directly through field-level @JsonProperty
 * names. The Parcel constructor reads fields in the same order writeToParcel writes them, with
 * Insurance as a nested Parcelable and the owner list as a typed list. Two getters change the
 * stored value on the way out: getBarcode and getSeatName. writeJSON turns a seat back into a JSON
 * string.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Insurance.Insurance;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Seat implements Parcelable {

    @JsonProperty("ID_Seat")
    private int ID_Seat;

    @JsonProperty("SeatName")
    private String seatName;

    @JsonProperty("RowName")
    private String rowName;

    @JsonProperty("SectorName")
    private String sectorName;

    @JsonProperty("SeatSide")
    private String seatSide;

    @JsonProperty("Price")
    private float price;

    @JsonProperty("FormattedPrice")
    private String formattedPrice;

    @JsonProperty("Insurance")
    private Insurance insurance;

    @JsonProperty("Barcode")
    private String barcode;

    @JsonProperty("Discount")
    private String discount;

    /**
     * Goes into the parcel as a typed list and is rebuilt through OwnerInfo.CREATOR.
     */
    @JsonProperty("OwnerInfo")
    private ArrayList<OwnerInfo> ownerInfo;

    /**
     * Jackson needs this no-argument constructor before it can set the annotated fields.
     */
    public Seat() {
    }

    /**
     * Must read fields in the same order and with the same types as writeToParcel, because a
     * Parcel is positional.
     */
    protected Seat(Parcel in) {
        ID_Seat = in.readInt();
        seatName = in.readString();
        rowName = in.readString();
        sectorName = in.readString();
        seatSide = in.readString();
        price = in.readFloat();
        formattedPrice = in.readString();
        insurance = in.readParcelable(Insurance.class.getClassLoader());
        barcode = in.readString();
        discount = in.readString();
        // A list written as null by writeTypedList comes back as null, not as an empty list.
        ownerInfo = in.createTypedArrayList(OwnerInfo.CREATOR);
    }

    public static final Creator<Seat> CREATOR = new Creator<Seat>() {
        @Override
        public Seat createFromParcel(Parcel in) {
            return new Seat(in);
        }

        @Override
        public Seat[] newArray(int size) {
            return new Seat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBarcode() {
        // A null or empty barcode gives a fixed string of ten zeros, so callers always get
        // non-empty text. The stored field itself stays null or empty.
        if (barcode == null || barcode.isEmpty()) return "0000000000";
        return barcode;
    }

    public String getDiscount() {
        return discount;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public int getID_Seat() {
        return ID_Seat;
    }

    public Insurance getInsurance() {
        return insurance;
    }

    public ArrayList<OwnerInfo> getOwnerInfo() {
        return ownerInfo;
    }

    public float getPrice() {
        return price;
    }

    public String getRowName() {
        return rowName;
    }

    public String getSeatName() {
        // Strips brace-enclosed text, so "12{x}" gives "12". Because .* is greedy it spans from
        // the first { to the last }, so "A{x}B{y}" gives "A".
        return seatName.replaceAll("\\{.*\\}", "");
    }

    public String getSeatSide() {
        return seatSide;
    }

    public String getSectorName() {
        return sectorName;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public void setID_Seat(int iD_Seat) {
        ID_Seat = iD_Seat;
    }

    public void setInsurance(Insurance insurance) {
        this.insurance = insurance;
    }

    public void setOwnerInfo(ArrayList<OwnerInfo> ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setRowName(String rowName) {
        this.rowName = rowName;
    }

    public void setSeatName(String seatName) {
        this.seatName = seatName;
    }

    public void setSeatSide(String seatSide) {
        this.seatSide = seatSide;
    }

    public void setSectorName(String sectorName) {
        this.sectorName = sectorName;
    }

    public String writeJSON() {
        try {
            // A new mapper is built on each call. With NON_NULL inclusion, properties whose value
            // is null are left out of the output.
            ObjectMapper mm = new ObjectMapper();
            mm.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            return mm.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID_Seat);
        dest.writeString(seatName);
        dest.writeString(rowName);
        dest.writeString(sectorName);
        dest.writeString(seatSide);
        dest.writeFloat(price);
        dest.writeString(formattedPrice);
        dest.writeParcelable(insurance, 0);
        dest.writeString(barcode);
        dest.writeString(discount);
        // Pairs with createTypedArrayList(OwnerInfo.CREATOR) in the Parcel constructor.
        dest.writeTypedList(ownerInfo);
    }
}
