/*
 * Carries a currency code and symbol. Jackson fills them from the Code and Symbol keys, and the
 * object travels between screens as a Parcelable.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The currency of a performance's prices; the symbol is shown beside each price.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Currency implements Parcelable {

	@JsonProperty("Code")
	private String code;

	@JsonProperty("Symbol")
	private String symbol;

	/**
	 * Gives Jackson a way to create the object before it sets the annotated fields.
	 */
	public Currency() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, code then symbol. Changing one
	 * order without the other swaps the two values.
	 */
	protected Currency(Parcel in) {
		code = in.readString();
		symbol = in.readString();
	}

	public static final Creator<Currency> CREATOR = new Creator<Currency>() {
		@Override
		public Currency createFromParcel(Parcel in) {
			return new Currency(in);
		}

		@Override
		public Currency[] newArray(int size) {
			return new Currency[size];
		}
	};

	public String getCode() {
		return code;
	}

	public String getSymbol() {
		return symbol;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(symbol);
	}
}
