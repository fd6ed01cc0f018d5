/*
 * Holds one item read from JSON by Jackson through its annotated setters, which map ID, Title,
 * Published, Abstract, Body, ID_Category and Language and skip unknown keys, and carries it
 * between components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order, or values are read into the wrong members.
 */
package sk.quavania.android.purchase.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeCancelation implements Parcelable {
	private int id;

	private String title;

	/**
	 * Published time in whole seconds since the epoch, kept as an int.
	 */
	private int published;
	private String textAbstract;
	private String text;
	private int categoryId;
	private String language;
	/**
	 * Rebuilds instances through the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<ChangeCancelation> CREATOR = new Parcelable.Creator<ChangeCancelation>() {
		public ChangeCancelation createFromParcel(Parcel parcel) {
			return new ChangeCancelation(parcel);
		}

		public ChangeCancelation[] newArray(int size) {
			return new ChangeCancelation[size];
		}
	};

	public int getCategoryId() {
		return categoryId;
	}

	public ChangeCancelation() {
		// Let Jackson instantiate me.
	}

	public int getId() {
		return id;
	}

	public String getLanguage() {
		return language;
	}

	public int getPublished() {
		return published;
	}

	public String getText() {
		return text;
	}

	public String getTextAbstract() {
		return textAbstract;
	}

	public String getTitle() {
		return title;
	}

	@JsonProperty("ID_Category")
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	@JsonProperty("ID")
	public void setId(int id) {
		this.id = id;
	}

	@JsonProperty("Language")
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Jackson's Published value arrives as a Date and is cut to seconds, e.g. 1500000000999 ms
	 * becomes 1500000000; the int overload carries no annotation, so only this one is bound to the
	 * JSON key.
	 */
	@JsonProperty("Published")
	public void setPublished(Date date) {
		published = (int) (date.getTime() / 1000l);
	}

	public void setPublished(int published) {
		this.published = published;
	}

	@JsonProperty("Body")
	public void setText(String text) {
		this.text = text;
	}

	@JsonProperty("Abstract")
	public void setTextAbstract(String textAbstract) {
		this.textAbstract = textAbstract;
	}

	@JsonProperty("Title")
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(title);
		out.writeInt(published);
		out.writeString(textAbstract);
		out.writeString(text);
		out.writeInt(categoryId);
		out.writeString(language);
	}

	protected ChangeCancelation(Parcel in) {
		id = in.readInt();
		title = in.readString();
		published = in.readInt();
		textAbstract = in.readString();
		text = in.readString();
		categoryId = in.readInt();
		language = in.readString();
	}
}
