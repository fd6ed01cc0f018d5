/*
 * Holds one page of ChangeCancelation items from a JSON response, with the key Object mapped to
 * the list and Pages and Records to the paging counts, and passes it on as a Parcelable. The list
 * is written first and read back with ChangeCancelation's class loader so its Parcelable items can
 * be rebuilt, followed by the two counts in the same order.
 */
package sk.quavania.android.purchase.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeCancelationWrapper implements Parcelable {

	ArrayList<ChangeCancelation> items;
	int pages;
	int records;
	public static final Parcelable.Creator<ChangeCancelationWrapper> CREATOR = new Parcelable.Creator<ChangeCancelationWrapper>() {
		public ChangeCancelationWrapper createFromParcel(Parcel parcel) {
			return new ChangeCancelationWrapper(parcel);
		}

		public ChangeCancelationWrapper[] newArray(int size) {
			return new ChangeCancelationWrapper[size];
		}
	};

	public ChangeCancelationWrapper() {
		// Let Jackson instantiate me.
	}

	public ArrayList<ChangeCancelation> getItems() {
		return items;
	}

	public int getPages() {
		return pages;
	}

	public int getRecords() {
		return records;
	}

	@JsonProperty("Object")
	public void setItems(ArrayList<ChangeCancelation> items) {
		this.items = items;
	}

	@JsonProperty("Pages")
	public void setPages(int pages) {
		this.pages = pages;
	}

	@JsonProperty("Records")
	public void setRecords(int records) {
		this.records = records;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeList(items);
		out.writeInt(pages);
		out.writeInt(records);
	}

	protected ChangeCancelationWrapper(Parcel in) {
		// readList fills an existing list, so a fresh one is created first.
		items = new ArrayList<ChangeCancelation>();
		in.readList(items, ChangeCancelation.class.getClassLoader());
		pages = in.readInt();
		records = in.readInt();
	}
}
