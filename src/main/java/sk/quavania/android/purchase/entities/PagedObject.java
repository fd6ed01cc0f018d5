/*
 * Carries only the Pages and Records paging counts, which Jackson maps through the annotated
 * private fields, and passes them on as a Parcelable in the fixed order pages then records.
 */
package sk.quavania.android.purchase.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PagedObject implements Parcelable {
	@JsonProperty("Pages")
	private int pages;

	@JsonProperty("Records")
	private int records;

	/**
	 * Creates instances from a Parcel through the protected constructor and allocates typed
	 * arrays.
	 */
	public static final Parcelable.Creator<PagedObject> CREATOR = new Parcelable.Creator<PagedObject>() {
		public PagedObject createFromParcel(Parcel parcel) {
			return new PagedObject(parcel);
		}

		public PagedObject[] newArray(int size) {
			return new PagedObject[size];
		}
	};

	public PagedObject() {
		// Let Jackson instantiate me.
	}

	public int getPages() {
		return pages;
	}

	public int getRecords() {
		return records;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public void setRecords(int records) {
		this.records = records;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(pages);
		out.writeInt(records);
	}

	protected PagedObject(Parcel in) {
		pages = in.readInt();
		records = in.readInt();
	}
}
