/*
 * Holds the name, postal address, company registration number and VAT status of an event organizer
 * as parsed from JSON. It is carried between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor share one fixed field order, which both must keep.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extra keys in the server's JSON are ignored instead of causing a parse failure.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Organizer implements Parcelable {
    @JsonProperty("Name")
    private String name;
    @JsonProperty("Street")
    private String street;
    @JsonProperty("PostalCode")
    private String postalCode;
    @JsonProperty("City")
    private String city;
    @JsonProperty("CompanyRegistrationNumber")
    private String companyRegistrationNumber;
    @JsonProperty("IsVatPayer")
    private boolean isVatPayer;
    /**
     * The server key "ID_VAT" differs in case from the Java field and accessor names, so this
     * explicit key is needed to bind it.
     */
    @JsonProperty("ID_VAT")
    private String ID_Vat;

    public Organizer() {
    }

    public String getCity() {
        return city;
    }

    public String getCompanyRegistrationNumber() {
        return companyRegistrationNumber;
    }

    public String getID_Vat() {
        return ID_Vat;
    }

    public String getName() {
        return name;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getStreet() {
        return street;
    }

    public boolean isVatPayer() {
        return isVatPayer;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompanyRegistrationNumber(String companyRegistrationNumber) {
        this.companyRegistrationNumber = companyRegistrationNumber;
    }

    public void setID_Vat(String ID_Vat) {
        this.ID_Vat = ID_Vat;
    }

    public void setIsVatPayer(boolean isVatPayer) {
        this.isVatPayer = isVatPayer;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Six strings and one boolean are written. The boolean goes as a single byte, 1 for true and 0
     * for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.street);
        dest.writeString(this.postalCode);
        dest.writeString(this.city);
        dest.writeString(this.companyRegistrationNumber);
        dest.writeByte(this.isVatPayer ? (byte) 1 : (byte) 0);
        dest.writeString(this.ID_Vat);
    }

    /**
     * Reads in the same order writeToParcel wrote, and any nonzero byte counts as true for
     * isVatPayer.
     */
    protected Organizer(Parcel in) {
        this.name = in.readString();
        this.street = in.readString();
        this.postalCode = in.readString();
        this.city = in.readString();
        this.companyRegistrationNumber = in.readString();
        this.isVatPayer = in.readByte() != 0;
        this.ID_Vat = in.readString();
    }

    /**
     * Android looks this up by name when an Organizer is read back, for example while
     * ReservationDetailGroup restores its nested organizer.
     */
    public static final Parcelable.Creator<Organizer> CREATOR = new Parcelable.Creator<Organizer>() {
        @Override
        public Organizer createFromParcel(Parcel source) {
            return new Organizer(source);
        }

        @Override
        public Organizer[] newArray(int size) {
            return new Organizer[size];
        }
    };
}
