package sk.quavania.android.base.entities.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

import sk.quavania.library.connection.Parser;

/**
 * Per-type on/off preferences plus sound and vibration flags. The whole object is stored and
 * parceled as one JSON string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationSettings implements Parcelable {

	@JsonProperty("notificationTypeState")
	private HashMap<NotificationType, Boolean> notificationTypeState;
	@JsonProperty("vibrateEnabled")
	private boolean vibrateEnabled = true;
	@JsonProperty("soundEnabled")
	private boolean soundEnabled = true;

	/**
	 * Starts with every type enabled and both sound and vibration on.
	 */
	NotificationSettings() {
		notificationTypeState = new HashMap<>();
		initDefault();
	}

	private void initDefault() {
		for (NotificationType type : NotificationType.values()) {
			notificationTypeState.put(type, true);
		}
	}

	/**
	 * Copies a parsed instance into this one, type by type. A type with no stored entry comes out
	 * enabled because isNotificationEnabled defaults to true.
	 */
	private void initFromJson(String jsonData) {

		NotificationSettings settings = Parser.parse(jsonData, NotificationSettings.class);
		for (NotificationType type : NotificationType.values()) {
			Boolean enabled = settings.isNotificationEnabled(type);
			notificationTypeState.put(type, enabled);
		}
		vibrateEnabled = settings.vibrateEnabled;
		soundEnabled = settings.soundEnabled;
	}

	/**
	 * returns preference status for given type of notification
	 *
	 * @param type given type
	 * @return status of notification type
	 */
	public Boolean isNotificationEnabled(NotificationType type) {
		// A missing key counts as enabled, so a type with no saved preference is on by default.
		if(notificationTypeState.containsKey(type)) return notificationTypeState.get(type);
		else return true;
	}

	/**
	 * is sound enabled info
	 *
	 * @return true if sound is enabled
	 */
	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	/**
	 * is vibration enabled info
	 *
	 * @return true if vibration is enabled
	 */
	public boolean isVibrateEnabled() {
		return vibrateEnabled;
	}

	public String serialize() {
		return Parser.writeJson(this);
	}

	/**
	 * sets active status for the given notification type
	 *
	 * @param type given type
	 * @param info status
	 */
	public void setNotificationEnabled(NotificationType type, boolean info) {
		notificationTypeState.put(type, info);
	}

	/**
	 * sets sound preference
	 *
	 * @param enable sound status
	 */
	public void setSoundEnabled(boolean enable) {
		soundEnabled = enable;
	}

	/**
	 * sets vibration preference
	 *
	 * @param enable vibration status
	 */
	public void setVibrateEnabled(boolean enable) {
		vibrateEnabled = enable;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// Only the JSON goes into the parcel. The Parcel constructor parses it back, so serialize
		// output must stay readable by Parser.parse.
		parcel.writeString(serialize());
	}

	public static final Creator<NotificationSettings> CREATOR = new Creator<NotificationSettings>() {
		@Override
		public NotificationSettings createFromParcel(Parcel in) {
			return new NotificationSettings(in);
		}

		@Override
		public NotificationSettings[] newArray(int size) {
			return new NotificationSettings[size];
		}
	};

	/**
	 * A null string gives the defaults: all types enabled, sound and vibration on.
	 */
	public NotificationSettings(String jsonData) {
		notificationTypeState = new HashMap<>();
		if(jsonData == null) {
			initDefault();
		} else {
			initFromJson(jsonData);
		}
	}

	protected NotificationSettings(Parcel in) {
		notificationTypeState = new HashMap<>();
		initFromJson(in.readString());
	}
}
