/*
 * Holds one discount offered for a performance, filled by Jackson from the ID_Performance,
 * PerformanceInfo, Name and Begin keys and passed between Android components as a Parcelable. The
 * begin time is shifted by the local zone offset when set from JSON. The parcel round trip writes
 * and reads the fields in one fixed order, with -1 standing for a missing begin.
 */
package sk.quavania.android.entities.DXGrid;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.TimeZone;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Discount implements Parcelable {

    @JsonProperty ("ID_Performance")
    int performanceId;

    @JsonProperty ("PerformanceInfo")
    String performanceName;

    @JsonProperty ("Name")
    String discountName;

    /**
     * Set only through setBegin on the JSON path or by the parcel constructor; the getter returns
     * this stored Date object itself.
     */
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
        // Moves the parsed instant back by the default time zone's offset at that instant before
        // storing it. The incoming date is dereferenced, so it must not be
        // null.
        long beginInTimeStamp = begin.getTime() - getTimeOffset(begin.getTime());
        // For example, in a zone one hour ahead of UTC, an instant parsed as 12:00 UTC is stored
        // as 11:00 UTC.
        this.begin = new Date(beginInTimeStamp);
    }

    // Default time zone offset in milliseconds at the given instant, including daylight saving
    private long getTimeOffset(long time) {
        return TimeZone.getDefault().getOffset(time);
    }

    public Discount() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * would put values in the wrong fields.
     */
    private Discount(Parcel in) {
        this.performanceId = in.readInt();
        this.performanceName = in.readString();
        this.discountName = in.readString();

        long begin = in.readLong();
        // -1 stands for a null begin, so a real begin of exactly -1 ms would come back as null.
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
        parcel.writeLong(this.begin != null ? this.begin.getTime() : -1);
    }

    /**
     * Android uses this static CREATOR to rebuild Discount objects and arrays from a parcel.
     */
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
