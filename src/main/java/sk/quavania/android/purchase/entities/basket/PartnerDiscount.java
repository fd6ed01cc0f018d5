/*
 * Holds one partner discount that Jackson parses from JSON and that Android passes between
 * components as a Parcelable. Several JSON properties arrive as arrays. Their private setters keep
 * only the first element, and a null or empty array leaves the field at its default. The stored
 * percentage drives getPriceAfterDiscount. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package sk.quavania.android.purchase.entities.basket;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PartnerDiscount implements Parcelable {
    public static final Parcelable.Creator<PartnerDiscount> CREATOR = new Parcelable.Creator<PartnerDiscount>() {
        @Override
        public PartnerDiscount createFromParcel(Parcel source) {
            return new PartnerDiscount(source);
        }

        @Override
        public PartnerDiscount[] newArray(int size) {
            return new PartnerDiscount[size];
        }
    };
    int projectId;
    int seatsMinimum;
    int seatsMaximum;
    float discountPercent;
    String name;
    String description;
    PartnerDiscount.ProjectLink projectLink;
    boolean duplicates;

    public PartnerDiscount() {
    }

    @JsonProperty("Description")
    private void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("Percents")
    private void setDiscountPercent(float[] discountPercentArr) {
        // Only element 0 counts; a null or empty array leaves the percent at 0, so
        // getPriceAfterDiscount returns the price unchanged.
        if (discountPercentArr != null && discountPercentArr.length > 0) {
            this.discountPercent = discountPercentArr[0];
        }

    }

    @JsonProperty("ProjectLink")
    private void setDuplicates(boolean[] duplicatesArr) {
        if (duplicatesArr != null && duplicatesArr.length > 0) {
            this.duplicates = duplicatesArr[0];
        }

    }

    @JsonProperty("MinimumNumberOfSeats")
    private void setMinimumNumberOfSeats(int[] minimumNumberOfSeatsArr) {
        if (minimumNumberOfSeatsArr != null && minimumNumberOfSeatsArr.length > 0) {
            this.seatsMinimum = minimumNumberOfSeatsArr[0];
        }

    }

    @JsonProperty("NameProject")
    private void setName(String name) {
        this.name = name;
    }

    @JsonProperty("NumberOfSeats")
    private void setNumberOfSeats(int seatsMaximum) {
        this.seatsMaximum = seatsMaximum;
    }

    @JsonProperty("ProjectLink")
    private void setProjectLink(String linkName) {
        try {
            // A null name or one that matches no constant is swallowed here, so projectLink stays
            // null instead of failing the whole parse.
            this.projectLink = Enum.valueOf(PartnerDiscount.ProjectLink.class, linkName);
        } catch (IllegalArgumentException | NullPointerException e) {
        }

    }

    public String getDescription() {
        return this.description;
    }

    public float getDiscountPercent() {
        return this.discountPercent;
    }

    public String getName() {
        return this.name;
    }

    public float getPriceAfterDiscount(float price) {
        // Removes the percentage share of the price: price 20 with 15 percent gives 20 - 0.15 * 20
        // = 17.
        return price - this.getDiscountPercent() / 100.0F * price;
    }

    public int getProjectId() {
        return this.projectId;
    }

    public PartnerDiscount.ProjectLink getProjectLink() {
        return this.projectLink;
    }

    public int getSeatsMaximum() {
        return this.seatsMaximum;
    }

    public int getSeatsMinimum() {
        return this.seatsMinimum;
    }

    public boolean isDuplicates() {
        return this.duplicates;
    }

    @JsonProperty("ID_Project")
    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.projectId);
        dest.writeInt(this.seatsMinimum);
        dest.writeInt(this.seatsMaximum);
        dest.writeFloat(this.discountPercent);
        dest.writeString(this.name);
        dest.writeString(this.description);
        // The enum is stored by ordinal, with -1 for null, so reordering or inserting ProjectLink
        // constants changes what older parcels decode to.
        dest.writeInt(this.projectLink == null ? -1 : this.projectLink.ordinal());
        dest.writeByte(this.duplicates ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in writeToParcel's order: three ints, the float, two strings, the link ordinal, then
     * the flag byte.
     */
    protected PartnerDiscount(Parcel in) {
        this.projectId = in.readInt();
        this.seatsMinimum = in.readInt();
        this.seatsMaximum = in.readInt();
        this.discountPercent = in.readFloat();
        this.name = in.readString();
        this.description = in.readString();
        int tmpProjectLink = in.readInt();
        // -1 restores null; any other value indexes values(), the inverse of the ordinal written.
        this.projectLink = tmpProjectLink == -1 ? null : PartnerDiscount.ProjectLink.values()[tmpProjectLink];
        this.duplicates = in.readByte() != 0;
    }

    public static enum ProjectLink {
        PartnerKodCheck,
        ckmGetCard,
        HokejkaCheck,
        ckmcz;

        private ProjectLink() {
        }
    }
}
