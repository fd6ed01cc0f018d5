package sk.quavania.android.entities.DXGrid;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Discount implements Parcelable {

    @JsonProperty ("ID_Performance")
    int performanceId;

    @JsonProperty ("PerformanceInfo")
    String performanceName;

    @JsonProperty ("Name")
    String discountName;

    private Date begin;

    public int getPerformanceId() {
        return performanceId;
    }

    public String getPerformanceName() {
        return performanceName;
    }

    public String getDiscountName() {
        return discountName;
    }

    public Date getBegin() {
        return begin;
    }

    @JsonProperty ("Begin")
    public void setBegin(Date begin) {
        // Moves the parsed instant back one hour before storing it. For example, a parsed value of
        // 7,200,000 ms becomes 3,600,000 ms. The incoming date is dereferenced, so it must not be
        // null.
        long beginInTimeStamp = begin.getTime() - getTimeOffset(begin.getTime());
        this.begin = new Date(beginInTimeStamp);
    }

    // Fixed one-hour offset in milliseconds
    private long getTimeOffset(long time) {
        // The argument is ignored, so the shift is the same for every date.
        return 3600000L;
    }

    public Discount() {
    }

    /**
     * Reads must stay in the same order and use the same types as writeToParcel.
     */
    private Discount(Parcel in) {
        this.performanceId = in.readInt();
        this.performanceName = in.readString();
        this.discountName = in.readString();

        long begin = in.readLong();
        // -1 marks a missing date. A real date of exactly -1 ms would also come back as null.
        this.begin = begin == -1 ? null : new Date(begin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.performanceId);
        parcel.writeString(this.performanceName);
        parcel.writeString(this.discountName);
        // -1 is written for a null date, matching the check in the parcel constructor.
        parcel.writeLong(this.begin != null ? this.begin.getTime() : -1);
    }

    public static final Parcelable.Creator<Discount> CREATOR = new Parcelable.Creator<Discount>() {
        @Override
        public Discount createFromParcel(Parcel in) {
            return new Discount(in);
        }

        @Override
        public Discount[] newArray(int size) {
            return new Discount[size];
        }
    };
}
