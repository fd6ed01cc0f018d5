/*
 * Holds one web page read from JSON by Jackson, with Body mapped to content and Abstract to perex
 * alongside ID, Title, Published and ID_Category, and passes it on as a Parcelable. readFromParcel
 * restores the fields in exactly the order writeToParcel writes them, and the Parcel constructor
 * delegates to it.
 */
package sk.quavania.android.purchase.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Web page entity mapped by Jackson, which ignores unknown fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebPage implements Parcelable {
	private int id;

	private String title;

	/**
	 * Published time in whole seconds since the epoch; stays 0 on a new object when the JSON value
	 * is missing or null.
	 */
	private int publishedTime;

	private String content;

	private int categoryId;
	private String perex;
	public static final Parcelable.Creator<WebPage> CREATOR = new Parcelable.Creator<WebPage>() {
		public WebPage createFromParcel(Parcel parcel) {
			return new WebPage(parcel);
		}

		public WebPage[] newArray(int size) {
			return new WebPage[size];
		}
	};

	private void readFromParcel(Parcel in) {
		id = in.readInt();
		title = in.readString();
		publishedTime = in.readInt();
		content = in.readString();
		categoryId = in.readInt();
		perex = in.readString();
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getContent() {
		return content;
	}

	public int getId() {
		return id;
	}

	public String getPerex() {
		return perex;
	}

	public int getPublishedTime() {
		return publishedTime;
	}

	public String getTitle() {
		return title;
	}

	@JsonProperty("ID_Category")
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	@JsonProperty("Body")
	public void setContent(String content) {
		this.content = content;
	}

	@JsonProperty("ID")
	public void setId(int id) {
		this.id = id;
	}

	@JsonProperty("Abstract")
	public void setPerex(String perex) {
		this.perex = perex;
	}

	public void setPublishedTime(int publishedTime) {
		this.publishedTime = publishedTime;
	}

	/**
	 * A null Date leaves the current value in place; otherwise milliseconds are cut to seconds,
	 * e.g. 1500000000999 becomes 1500000000.
	 */
	@JsonProperty("Published")
	public void setPublishedTime(Date publishedTime) {
		if (publishedTime == null) {
			return;
		}
		this.publishedTime = (int) (publishedTime.getTime() / 1000l);
	}

	@JsonProperty("Title")
	public void setTitle(String title) {
		this.title = title;
	}

	public WebPage() {
		// Let Jackson instantiate me.
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(title);
		out.writeInt(publishedTime);
		out.writeString(content);
		out.writeInt(categoryId);
		out.writeString(perex);
	}

	protected WebPage(Parcel in) {
		readFromParcel(in);
	}
}
