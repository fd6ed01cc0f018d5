/*
 * An Event returned by a search that also carries a list of Performance objects, read from the
 * JSON Performances key. Parcelling appends the performance list after all of Event's fields. The
 * Parcel constructor reads them back in the same order by calling super first.
 */
package sk.quavania.android.purchase.entities.Event;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Performance.Performance;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventSearch extends Event implements Parcelable {

    @JsonProperty("Performances")
    private ArrayList<Performance> performances;

    /**
     * Get list of performances.
     *
     * @return List of performances
     */
    public ArrayList<Performance> getPerformances() {
        return performances;
    }

    /**
     * Set list of {@link Performance}s
     *
     * @param performances List of performances
     */
    public void setPerformances(ArrayList<Performance> performances) {
        this.performances = performances;
    }

    public EventSearch() {
    }

//region PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Event's fields must come first because the Parcel constructor calls super(in) before
        // reading the list; a null list is written as a marker and read back as null.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.performances);
    }

    protected EventSearch(Parcel in) {
        super(in);
        // Uses Performance.CREATOR to rebuild each element of the list.
        this.performances = in.createTypedArrayList(Performance.CREATOR);
    }

    public static final Creator<EventSearch> CREATOR = new Creator<EventSearch>() {
        @Override
        public EventSearch createFromParcel(Parcel source) {
            return new EventSearch(source);
        }

        @Override
        public EventSearch[] newArray(int size) {
            return new EventSearch[size];
        }
    };

//endregion
}
