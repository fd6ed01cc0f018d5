/*
 * Carries a company's name, registration number, address, zip code and city. Jackson fills it
 * through private setters from JSON keys such as Town and IdNo, and it is passed between Android
 * components as a Parcelable. getFormatted turns it into display text using a localized string
 * template.
 */
package sk.quavania.android.purchase.entities.resale;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.purchase.core.StringIds;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CompanyDetails implements Parcelable {
    private String name;
    private String ico;
    private String address;
    private String zipCode;
    private String city;

    public CompanyDetails() {
    }

    @JsonProperty("Address") private void setAddress(String value) {
        this.address = value;
    }

    @JsonProperty("Town") private void setCity(String value) {
        this.city = value;
    }

    @JsonProperty("IdNo") private void setIco(String value) {
        this.ico = value;
    }

    @JsonProperty("Name") private void setName(String value) {
        this.name = value;
    }

    @JsonProperty("ZipCode") private void setZipCode(String value) {
        this.zipCode = value;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    /**
     * Loads the template string and replaces each placeholder with the matching field. A
     * placeholder that the template lacks is simply skipped, but a null field makes String.replace
     * throw NullPointerException, so all five fields must be set.
     */
    public String getFormatted(Context context) {
        return context.getString(StringIds.companyDetailsFormat)
                .replace("{name}", getName())
                .replace("{address}", getAddress())
                .replace("{psc}", getZipCode())
                .replace("{city}", getCity())
                .replace("{ico}", getIco());
    }

    public String getIco() {
        return ico;
    }

    public String getName() {
        return name;
    }

    public String getZipCode() {
        return zipCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order, and the Parcel constructor reads them back in the
        // same order. Changing one side without the other shifts every later field.
        dest.writeString(this.name);
        dest.writeString(this.ico);
        dest.writeString(this.address);
        dest.writeString(this.zipCode);
        dest.writeString(this.city);
    }

    protected CompanyDetails(Parcel in) {
        this.name = in.readString();
        this.ico = in.readString();
        this.address = in.readString();
        this.zipCode = in.readString();
        this.city = in.readString();
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel, as every Parcelable must
     * provide.
     */
    public static final Creator<CompanyDetails> CREATOR = new Creator<CompanyDetails>() {
        @Override
        public CompanyDetails createFromParcel(Parcel source) {
            return new CompanyDetails(source);
        }

        @Override
        public CompanyDetails[] newArray(int size) {
            return new CompanyDetails[size];
        }
    };
}
