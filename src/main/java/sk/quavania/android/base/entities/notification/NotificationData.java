/*
 * Holds one notification's type, locality, reference id, message and URL, filled from JSON by
 * Jackson or passed between Android components as a Parcelable. Jackson ignores unknown properties
 * and skips message in both directions, so message is only set in code or carried through a
 * parcel. The parcel constructor must read fields in exactly the order writeToParcel writes them:
 * refId, type, locality, message, url.
 */
package sk.quavania.android.base.entities.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import sk.quavania.library.Locality;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationData implements Parcelable {

	private NotificationType type;

	private Locality locality;

	@JsonIgnore
	private String message;

	private int refId;

	private String url;

	public NotificationData() {

	}
	
	protected NotificationData(Parcel in) {
		refId = in.readInt();
		// The type is restored by ordinal, so NotificationType must keep the same constant order
		// for both the writer and the reader of a parcel.
		type = NotificationType.values()[in.readInt()];
		int llo = in.readInt();
		// A value of -1 stands for a null locality. Any value above -1 is an index into
		// Locality.values().
		if(llo > -1) locality = Locality.values()[llo];
		message = in.readString();
		url = in.readString();
	}

	public static final Creator<NotificationData> CREATOR = new Creator<NotificationData>() {
		@Override
		public NotificationData createFromParcel(Parcel in) {
			return new NotificationData(in);
		}

		@Override
		public NotificationData[] newArray(int size) {
			return new NotificationData[size];
		}
	};

	public Locality getLocality() {
		return locality;
	}

	@JsonIgnore
	public String getMessage() {
		return message;
	}

	public int getRefId() {
		return refId;
	}

	public NotificationType getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setLocality(Locality locality) {
		this.locality = locality;
	}

	@JsonIgnore
	public void setMessage(String message) {
		this.message = message;
	}

	public void setRefId(int refId) {
		this.refId = refId;
	}

	public void setType(NotificationType type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(refId);
		parcel.writeInt(type.ordinal());
		parcel.writeInt(locality == null ? -1 : locality.ordinal());
		parcel.writeString(message);
		parcel.writeString(url);
	}
}
