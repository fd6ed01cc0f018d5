/*
 * One page of event search results: the paging part handled by PagedObject plus the EventSearch
 * list read from the JSON Object key. Parcelling writes PagedObject's part first and the list
 * second, and the Parcel constructor reads them back in that order.
 */
package sk.quavania.android.purchase.entities.Event;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.PagedObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PagedEventSearch extends PagedObject implements Parcelable {
    /**
     * Each element is parsed as an EventSearch, so it carries its own performances as well as the
     * Event fields.
     */
    @JsonProperty("Object")
    private ArrayList<EventSearch> eventSearches;

    public ArrayList<EventSearch> getEventSearches() {
        return eventSearches;
    }

    public void setEventSearches(ArrayList<EventSearch> eventSearches) {
        this.eventSearches = eventSearches;
    }

    public PagedEventSearch() {
    }

//region PARCELABLE
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.eventSearches);
    }

    protected PagedEventSearch(Parcel in) {
        super(in);
        // Must follow super(in) to mirror writeToParcel; EventSearch.CREATOR rebuilds each
        // element, including its Event fields.
        this.eventSearches = in.createTypedArrayList(EventSearch.CREATOR);
    }

    public static final Creator<PagedEventSearch> CREATOR = new Creator<PagedEventSearch>() {
        @Override
        public PagedEventSearch createFromParcel(Parcel source) {
            return new PagedEventSearch(source);
        }

        @Override
        public PagedEventSearch[] newArray(int size) {
            return new PagedEventSearch[size];
        }
    };
//endregion
}
