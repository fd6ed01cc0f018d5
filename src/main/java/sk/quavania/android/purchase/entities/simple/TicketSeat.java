/*
 * Holds the data of one ticketed seat (place labels, price strings, barcode and its type,
 * discount, payment number and owner entries) and carries it across Android Parcels. Getters are
 * public but setters are protected, so values are filled in from within this package, as the
 * ticket builder does, or from subclasses. writeToParcel and the Parcel constructor, reached
 * through CREATOR, must handle the same fields in the same order and with the same types.
 */
package sk.quavania.android.purchase.entities.simple;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Ticketing.OwnerInfo;

public class TicketSeat implements Parcelable {
	private int id;
	/**
	 * Copied from the source ticket's turniket flag and parcelled as one byte, 1 for true and 0
	 * for false.
	 */
	private boolean turniketCheck;

	private String seatName;
	private String rowName;
	private String sectorName;
	private String seatSide;
	private String seatDescription;
	/**
	 * The price and its formatted form are separate strings, and nothing in this class derives one
	 * from the other.
	 */
	private String price;
	private String formattedPrice;
	private String barcode;
	private TicketBarcodeType barcodeType;
	private String discount;
	/**
	 * Numeric value kept beside the discount string; it stays 0 when never set.
	 */
	private int discountValue;
	private String cardpayNo;
	/**
	 * May be null; the typed-list Parcel calls write a null list as a marker and read it back as
	 * null.
	 */
	private ArrayList<OwnerInfo> ownerInfo;

	/**
	 * Leaves every field at its default (0, false or null) until the protected setters fill it.
	 */
	public TicketSeat() {
		// Intentionally blank
	}

	public int getId() {
		return id;
	}

	protected void setId(final int id) {
		this.id = id;
	}

	public boolean isTurniketCheck() {
		return turniketCheck;
	}

	protected void setTurniketCheck(final boolean turniketCheck) {
		this.turniketCheck = turniketCheck;
	}

	public String getSeatName() {
		return seatName;
	}

	protected void setSeatName(final String seatName) {
		this.seatName = seatName;
	}

	public String getRowName() {
		return rowName;
	}

	protected void setRowName(final String rowName) {
		this.rowName = rowName;
	}

	public String getSectorName() {
		return sectorName;
	}

	protected void setSectorName(final String sectorName) {
		this.sectorName = sectorName;
	}

	public String getSeatSide() {
		return seatSide;
	}

	protected void setSeatSide(final String seatSide) {
		this.seatSide = seatSide;
	}

	public String getSeatDescription() {
		return seatDescription;
	}

	protected void setSeatDescription(final String seatDescription) {
		this.seatDescription = seatDescription;
	}

	public String getPrice() {
		return price;
	}

	protected void setPrice(final String price) {
		this.price = price;
	}

	public String getFormattedPrice() {
		return formattedPrice;
	}

	protected void setFormattedPrice(final String formattedPrice) {
		this.formattedPrice = formattedPrice;
	}

	public String getBarcode() {
		return barcode;
	}

	protected void setBarcode(final String barcode) {
		this.barcode = barcode;
	}

	public TicketBarcodeType getBarcodeType() {
		return barcodeType;
	}

	protected void setBarcodeType(final TicketBarcodeType barcodeType) {
		this.barcodeType = barcodeType;
	}

	public String getDiscount() {
		return discount;
	}

	protected void setDiscount(final String discount) {
		this.discount = discount;
	}

	public int getDiscountValue() {
		return discountValue;
	}

	protected void setDiscountValue(final int discountValue) {
		this.discountValue = discountValue;
	}

	public String getCardpayNo() {
		return cardpayNo;
	}

	protected void setCardpayNo(final String cardpayNo) {
		this.cardpayNo = cardpayNo;
	}

	public ArrayList<OwnerInfo> getOwnerInfo() {
		return ownerInfo;
	}

	protected void setOwnerInfo(final ArrayList<OwnerInfo> ownerInfo) {
		this.ownerInfo = ownerInfo;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The write order here is the read order in the Parcel constructor, so adding or moving a
		// field means changing both places.
		dest.writeInt(this.id);
		dest.writeByte((byte) (this.turniketCheck ? 1 : 0));
		dest.writeString(this.seatName);
		dest.writeString(this.rowName);
		dest.writeString(this.sectorName);
		dest.writeString(this.seatSide);
		dest.writeString(this.seatDescription);
		dest.writeString(this.price);
		dest.writeString(this.formattedPrice);
		dest.writeString(this.barcode);
		// Written as the enum ordinal, or -1 for a null type, so the parcel depends on
		// TicketBarcodeType keeping the same constant order between write and read.
		dest.writeInt(this.barcodeType == null ? -1 : this.barcodeType.ordinal());
		dest.writeString(this.discount);
		dest.writeInt(this.discountValue);
		dest.writeString(this.cardpayNo);
		dest.writeTypedList(this.ownerInfo);
	}

	protected TicketSeat(final Parcel in) {
		this.id = in.readInt();
		this.turniketCheck = in.readByte() != 0;
		this.seatName = in.readString();
		this.rowName = in.readString();
		this.sectorName = in.readString();
		this.seatSide = in.readString();
		this.seatDescription = in.readString();
		this.price = in.readString();
		this.formattedPrice = in.readString();
		this.barcode = in.readString();
		final int tmpBarcodeType = in.readInt();
		// -1 restores null; any other value indexes values(), so a number outside the enum's range
		// throws ArrayIndexOutOfBoundsException.
		this.barcodeType = tmpBarcodeType == -1 ? null : TicketBarcodeType.values()[tmpBarcodeType];
		this.discount = in.readString();
		this.discountValue = in.readInt();
		this.cardpayNo = in.readString();
		// Rebuilds the owner entries with OwnerInfo's own CREATOR, mirroring writeTypedList.
		this.ownerInfo = in.createTypedArrayList(OwnerInfo.CREATOR);
	}

	/**
	 * Used by Android to recreate seats from a Parcel and to allocate arrays of them.
	 */
	public static final Creator<TicketSeat> CREATOR = new Creator<TicketSeat>() {
		@Override
		public TicketSeat createFromParcel(final Parcel source) {
			return new TicketSeat(source);
		}

		@Override
		public TicketSeat[] newArray(final int size) {
			return new TicketSeat[size];
		}
	};
}
