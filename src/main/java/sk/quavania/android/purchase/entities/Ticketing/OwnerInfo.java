/*
 * Carries one name and value pair. Jackson fills it from the Name and Value keys, and it is passed
 * between screens as a Parcelable.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One labelled value about the owner of a ticket seat, such as a name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OwnerInfo implements Parcelable {

	@JsonProperty("Name")
	private String name;

	@JsonProperty("Value")
	private String value;

	/**
	 * Gives Jackson a way to create the object before it sets the annotated fields.
	 */
	public OwnerInfo() {
	}

	/**
	 * Reads in writeToParcel's order, name then value. Changing one order without the other swaps
	 * the two strings.
	 */
	protected OwnerInfo(Parcel in) {
		name = in.readString();
		value = in.readString();
	}

	public static final Creator<OwnerInfo> CREATOR = new Creator<OwnerInfo>() {
		@Override
		public OwnerInfo createFromParcel(Parcel in) {
			return new OwnerInfo(in);
		}

		@Override
		public OwnerInfo[] newArray(int size) {
			return new OwnerInfo[size];
		}
	};

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(value);
	}
}
