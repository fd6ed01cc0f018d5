package sk.quavania.android.base.entities.notification;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The shown part of a push message, parsed from its "notification" data key: a title and an HTML
 * message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationInfo {

	private String title;

	private String message;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
