/*
 * Holds a venue's id, building id, name, address parts and coordinates, readable from JSON through
 * Jackson and passable between Android components as a Parcel. getFullAddress joins the address
 * parts into one display string, and the Parcel write and read methods must keep one shared field
 * order.
 */
package sk.quavania.android.purchase.entities.simple;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Venue implements Parcelable {
	private int id;
	private int buildingId;
	private String name;
	private String address;
	private String city;
	private String postalCode;
	private float latitude;
	private float longitude;

	public Venue() {
		// Intentionally blank
	}

	public String getAddress() {
		return address;
	}

	public int getBuildingId() {
		return buildingId;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Joins the parts among address, postal code and city that are non-null and non-empty, using
	 * ", " only between parts that are present, so no stray separators appear. For example,
	 * address "Main 1", an empty postal code and city "Town" give "Main 1, Town"; if all three are
	 * empty the result is an empty string.
	 */
	public String getFullAddress() {
		final StringBuilder stringBuilder = new StringBuilder();

		if (getAddress() != null && getAddress().length() > 0) {
			stringBuilder.append(getAddress());
		}

		if (getPostalCode() != null && getPostalCode().length() > 0) {
			if (stringBuilder.length() > 0) {
				stringBuilder.append(", ");
			}
			stringBuilder.append(getPostalCode());
		}

		if (getCity() != null && getCity().length() > 0) {
			if (stringBuilder.length() > 0) {
				stringBuilder.append(", ");
			}
			stringBuilder.append(getCity());
		}

		return stringBuilder.toString();
	}

	public int getId() {
		return id;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setAddress(final String address) {
		this.address = address;
	}

	public void setBuildingId(final int buildingId) {
		this.buildingId = buildingId;
	}

	public void setCity(final String city) {
		this.city = city;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public void setLatitude(final float latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(final float longitude) {
		this.longitude = longitude;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setPostalCode(final String postalCode) {
		this.postalCode = postalCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Longitude is written before latitude, unlike the field declarations, and the reading
		// constructor must follow this exact order.
		dest.writeInt(this.id);
		dest.writeInt(this.buildingId);
		dest.writeString(this.name);
		dest.writeString(this.address);
		dest.writeString(this.city);
		dest.writeString(this.postalCode);
		dest.writeFloat(this.longitude);
		dest.writeFloat(this.latitude);
	}

	protected Venue(final Parcel in) {
		this.id = in.readInt();
		this.buildingId = in.readInt();
		this.name = in.readString();
		this.address = in.readString();
		this.city = in.readString();
		this.postalCode = in.readString();
		// Reads longitude first to match the write order.
		this.longitude = in.readFloat();
		this.latitude = in.readFloat();
	}

	/**
	 * Lets Android rebuild venues from a Parcel and allocate arrays of them.
	 */
	public static final Creator<Venue> CREATOR = new Creator<Venue>() {
		@Override
		public Venue createFromParcel(final Parcel source) {
			return new Venue(source);
		}

		@Override
		public Venue[] newArray(final int size) {
			return new Venue[size];
		}
	};
}
