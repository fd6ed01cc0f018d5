/*
 * Holds one insurance record that Jackson binds from JSON and that Android components pass to each
 * other as a Parcelable. Jackson creates the object with the no-argument constructor and fills
 * each field from the key in its annotation. The parcel path runs writeToParcel to CREATOR, then
 * the protected constructor, then readFromParcel. Both ends must list the fields in the same
 * order, because a parcel stores bare values without names. The nested currency and insurance info
 * objects travel as their own Parcelables inside this one.
 */
package sk.quavania.android.purchase.entities.Insurance;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import sk.quavania.android.purchase.entities.Ticketing.Currency;

/**
 * Unknown JSON keys are skipped instead of making binding fail, so only the annotated keys are
 * read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Insurance implements Parcelable {

    @JsonProperty("ID_Insurance")
    private int ID_Insurance;
    @JsonProperty("ID_Seat")
    private int ID_Seat;
    @JsonProperty("Insurer")
    private String insurer;
    @JsonProperty("InsuranceNumber")
    private int insuranceNumber;
    @JsonProperty("InsurerFirstName")
    private String insurerFirstName;
    @JsonProperty("InsurerLastName")
    private String insurerLastName;
    @JsonProperty("InsurerEmail")
    private String insurerEmail;
    @JsonProperty("FirstName")
    private String firstName;
    @JsonProperty("LastName")
    private String lastName;
    @JsonProperty("DateOfPayment")
    private Date dateOfPayment;
    @JsonProperty("Price")
    private float price;
    @JsonProperty("FormattedPrice")
    private String formattedPrice;
    @JsonProperty("Currency")
    private Currency currency;
    @JsonProperty("EndOfInsurance")
    private Date endOfInsurance;
    @JsonProperty("InsuranceInfo")
    private InsuranceInfo insuranceInfo;

    /**
     * Jackson needs this constructor to create an instance before it sets the fields. Fields whose
     * keys are missing from the JSON keep the Java defaults: 0, 0f or null.
     */
    public Insurance() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. Reading one value out of place
     * shifts every later read and garbles the remaining fields.
     */
    private void readFromParcel(Parcel in) {
        this.ID_Insurance = in.readInt();
        this.ID_Seat = in.readInt();
        this.insurer = in.readString();
        this.insuranceNumber = in.readInt();
        this.insurerFirstName = in.readString();
        this.insurerLastName = in.readString();
        this.insurerEmail = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        // Dates travel as epoch milliseconds, with -1 marking a null date. For example, a stored
        // 1000 becomes new Date(1000) and a stored -1 becomes null.
        long tmpDateOfPayment = in.readLong();
        this.dateOfPayment = tmpDateOfPayment == -1 ? null : new Date(tmpDateOfPayment);
        this.price = in.readFloat();
        this.formattedPrice = in.readString();
        // Passing Currency's class loader lets the parcel create the nested object from the class
        // name written with it. A null currency written by writeParcelable is read back as null.
        this.currency = in.readParcelable(Currency.class.getClassLoader());
        long tmpEndOfInsurance = in.readLong();
        this.endOfInsurance = tmpEndOfInsurance == -1 ? null : new Date(tmpEndOfInsurance);
        // This read comes last because the insurance info is the final value writeToParcel writes.
        this.insuranceInfo = in.readParcelable(InsuranceInfo.class.getClassLoader());
    }

    public Currency getCurrency() {
        return currency;
    }

    public Date getDateOfPayment() {
        return dateOfPayment;
    }

    public Date getEndOfInsurance() {
        return endOfInsurance;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public int getID_Insurance() {
        return ID_Insurance;
    }

    public int getID_Seat() {
        return ID_Seat;
    }

    public InsuranceInfo getInsuranceInfo() {
        return insuranceInfo;
    }

    public int getInsuranceNumber() {
        return insuranceNumber;
    }

    public String getInsurer() {
        return insurer;
    }

    public String getInsurerEmail() {
        return insurerEmail;
    }

    public String getInsurerFirstName() {
        return insurerFirstName;
    }

    public String getInsurerLastName() {
        return insurerLastName;
    }

    public String getLastName() {
        return lastName;
    }

    public float getPrice() {
        return price;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setDateOfPayment(Date dateOfPayment) {
        this.dateOfPayment = dateOfPayment;
    }

    public void setEndOfInsurance(Date endOfInsurance) {
        this.endOfInsurance = endOfInsurance;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public void setID_Insurance(int ID_Insurance) {
        this.ID_Insurance = ID_Insurance;
    }

    public void setID_Seat(int ID_Seat) {
        this.ID_Seat = ID_Seat;
    }

    public void setInsuranceInfo(InsuranceInfo insuranceInfo) {
        this.insuranceInfo = insuranceInfo;
    }

    public void setInsuranceNumber(int insuranceNumber) {
        this.insuranceNumber = insuranceNumber;
    }

    public void setInsurer(String insurer) {
        this.insurer = insurer;
    }

    public void setInsurerEmail(String insurerEmail) {
        this.insurerEmail = insurerEmail;
    }

    public void setInsurerFirstName(String insurerFirstName) {
        this.insurerFirstName = insurerFirstName;
    }

    public void setInsurerLastName(String insurerLastName) {
        this.insurerLastName = insurerLastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * Returns 0 because the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the contract with readFromParcel. Adding, removing or moving a field
     * needs the same change there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID_Insurance);
        dest.writeInt(this.ID_Seat);
        dest.writeString(this.insurer);
        dest.writeInt(this.insuranceNumber);
        dest.writeString(this.insurerFirstName);
        dest.writeString(this.insurerLastName);
        dest.writeString(this.insurerEmail);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        // A null date is written as -1 so the reader can restore it as null. Any other date is
        // written as its getTime() milliseconds.
        dest.writeLong(this.dateOfPayment != null ? this.dateOfPayment.getTime() : -1);
        dest.writeFloat(this.price);
        dest.writeString(this.formattedPrice);
        // Writes the currency's class name and then its own fields, so Currency has to remain a
        // Parcelable.
        dest.writeParcelable(this.currency, flags);
        dest.writeLong(this.endOfInsurance != null ? this.endOfInsurance.getTime() : -1);
        dest.writeParcelable(this.insuranceInfo, flags);
    }

    /**
     * CREATOR calls this to rebuild an instance. Delegating to readFromParcel keeps the read
     * sequence in a single place.
     */
    protected Insurance(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android finds this public static field by its name when it unparcels Insurance objects.
     */
    public static final Creator<Insurance> CREATOR = new Creator<Insurance>() {
        @Override
        public Insurance createFromParcel(Parcel source) {
            return new Insurance(source);
        }

        @Override
        public Insurance[] newArray(int size) {
            return new Insurance[size];
        }
    };
}
