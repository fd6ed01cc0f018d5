/*
 * Describes one part of a season ticket, with an event name, start time, formatted date text and
 * optional price, as read by Jackson and passed between Android components as a Parcel.
 * writeToParcel and the Parcel constructor keep the same field order and encode the nullable Date
 * and Float so that null survives the round trip.
 */
package sk.quavania.android.purchase.entities.basket;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties( ignoreUnknown= true )
public class PackageItem implements Parcelable
{
	@JsonProperty( "Event_name" )
	/**
	 * Názov predstavenia.
	 */
	private String eventName;

	@JsonProperty( "Begin" )
	/**
	 * Čas začiatku predstavenia.
	 */
	private Date begin;

	@JsonProperty( "FormattedDatetimeDescription" )
	/**
	 * Formátovaný dátum začiatku predstavenia.
	 */
	private String formattedDatetimeDescription;

	@JsonProperty( "Price" )
	private Float price;

	public PackageItem( )
	{
	}

	public Date getBegin( )
	{
		return this.begin;
	}

	public String getEventName( )
	{
		return this.eventName;
	}

	public String getFormattedDatetimeDescription( )
	{
		return this.formattedDatetimeDescription;
	}

	public Float getPrice( )
	{
		return this.price;
	}

	@Override
	public int describeContents( )
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeString( this.eventName );
		// -1 oznacuje chybajuci datum.
		dest.writeLong( this.begin != null ? this.begin.getTime( ) : -1 );
		dest.writeString( this.formattedDatetimeDescription );
		// writeValue tags the value with its type, so a null price is written and read back as
		// null, which writeFloat could not do.
		dest.writeValue( this.price );
	}

	protected PackageItem( Parcel in )
	{
		this.eventName = in.readString( );
		long tmpBegin = in.readLong( );
		// A real start time exactly one millisecond before the epoch is written as -1 too, so it
		// also reads back as null.
		this.begin = tmpBegin == -1 ? null : new Date( tmpBegin );
		this.formattedDatetimeDescription = in.readString( );
		this.price = ( Float )in.readValue( Float.class.getClassLoader( ) );
	}

	public static final Parcelable.Creator<PackageItem> CREATOR = new Parcelable.Creator<PackageItem>( )
	{
		public PackageItem createFromParcel( Parcel source )
		{
			return new PackageItem( source );
		}

		public PackageItem[] newArray( int size )
		{
			return new PackageItem[size];
		}
	};
}
