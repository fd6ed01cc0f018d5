package sk.quavania.android.purchase.entities.basket;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.basket.BasketManager;
import app.basket.BasketSeatItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Partnerská karta s položkami do košíka a počtami miest.
 */
@JsonIgnoreProperties( ignoreUnknown= true )
public class PartnerCard implements Parcelable
{
	@JsonProperty( "ID_Project" )
	/**
	 * Hodnota ID_Project ( ID projektu ).
	 */
	private int projectId;

	@JsonProperty( "Record" )
	/**
	 * Hodnota Record ( Číslo záznamu ).
	 */
	private String record;

	@JsonProperty( "Verified" )
	/**
	 * Príznak či je záznam overený.
	 */
	private boolean verified;

	@JsonProperty( "Performance_count" )
	/**
	 * Celkový počet predstavení s nárokom na zľavu.
	 */
	private int performanceCount;

	@JsonProperty( "Seat_count" )
	/**
	 * Celkový počet miest s nárokom na zľavu.
	 */
	private int seatCount;

	@JsonProperty( "Message" )
	/**
	 * Hodnota Message ( Textový popis ).
	 */
	private String message;
	@JsonProperty( "Seats" )
	/**
	 * Položky vhodné do košíka.
	 */
	private ArrayList<BasketItemBackend> basketItemBackends = new ArrayList<BasketItemBackend>( );

	/**
	 * Minimálne počty miest.
	 */
	@JsonProperty( "MinPocetMiest" )
	private HashMap<Integer, Integer> seatsMinimumMap = new HashMap<Integer, Integer>( );
	/**
	 * Maximálne počty miest.
	 */
	@JsonProperty( "PocetMiest" )
	private HashMap<Integer, Integer> seatsMaximumMap = new HashMap<Integer, Integer>( );
	/**
	 * Informačné správy pre predstavenia.
	 */
	@JsonProperty( "performancesMessages" )
	private HashMap<Integer, String> performanceMessageMap = new HashMap<Integer, String>( );

	public PartnerCard( )
	{
	}

	public ArrayList<BasketItemBackend> getBasketItemBackends( )
	{
		return this.basketItemBackends;
	}

	/**
	 * Vrati polozky kosa zodpovedajuce miestam z basketItemBackends.
	 */
	@JsonIgnore
	public ArrayList<BasketSeatItem> getBasketItems( )
	{
		// This returns null, not an empty list, when basketItemBackends is null. It returns an
		// empty list when there is no current basket. Otherwise it returns one entry per backend
		// item, in the same order, looked up by place ID.
		if( this.basketItemBackends == null )
			return null;

		ArrayList<BasketSeatItem> vystup = new ArrayList<BasketSeatItem>( );
		if( BasketManager.getBasket( ) != null )
		{
			for( BasketItemBackend bi : this.basketItemBackends )
			{
				vystup.add( BasketManager.getBasket( ).findItemById( bi.getIdPlace( ) ) );
			}
		}

		return vystup;
	}

	public String getMessage( )
	{
		return this.message;
	}

	public int getPerformanceCount( )
	{
		return this.performanceCount;
	}

	// TODO To funguje len ak je v partnerke 1 projekt. Inak moze vratit spravu ineho predstavenia.
	@JsonIgnore
	public String getPerformanceMessage( )
	{
		// This throws NoSuchElementException when the map is empty.
		return this.performanceMessageMap.entrySet( ).iterator( ).next( ).getValue( );
	}

	public int getProjectId( )
	{
		return this.projectId;
	}

	public String getRecord( )
	{
		return this.record;
	}

	public int getSeatCount( )
	{
		return this.seatCount;
	}

	// Vrati hodnotu prvej polozky mapy.
	@JsonIgnore
	public int getSeatsMaximum( )
	{
		// HashMap has no defined iteration order, so with more than one key the value may belong
		// to any of them. An empty map throws NoSuchElementException. A null value throws
		// NullPointerException when unboxed.
		return this.seatsMaximumMap.entrySet( ).iterator( ).next( ).getValue( );
	}

	// Vrati hodnotu prvej polozky mapy.
	@JsonIgnore
	public int getSeatsMinimum( )
	{
		// The same rules apply as in getSeatsMaximum.
		return this.seatsMinimumMap.entrySet( ).iterator( ).next( ).getValue( );
	}

	public boolean isVerified( )
	{
		return this.verified;
	}

	public void setBasketItemBackends( ArrayList<BasketItemBackend> vstupBasketItemBackend )
	{
		this.basketItemBackends = vstupBasketItemBackend;
	}

	public void setMessage( String message )
	{
		this.message = message;
	}

	public void setPerformanceCount( int performanceCount )
	{
		this.performanceCount = performanceCount;
	}

	public void setProjectId( int projectId )
	{
		this.projectId = projectId;
	}

	public void setRecord( String record )
	{
		this.record = record;
	}

	public void setSeatCount( int seatCount )
	{
		this.seatCount = seatCount;
	}

	public void setVerified( boolean verified )
	{
		this.verified = verified;
	}

	/**
	 * Zapise korektne java.util.HashMap do parcelu.
	 */
	private static void writeParcelableIntIntMap( Parcel vystupParcel, Map<Integer, Integer> jupHusto )
	{
		// The layout is the entry count, then a key int and a value int for each entry.
		// readParcelableIntIntMap relies on this layout. A null key or value throws
		// NullPointerException.
		vystupParcel.writeInt( jupHusto.size( ) );
		for( Map.Entry<Integer, Integer> mapPolozka : jupHusto.entrySet( ) )
		{
			// Integer nie je primitivum - treba ho rozbalit.
			vystupParcel.writeInt( mapPolozka.getKey( ).intValue( ) );
			vystupParcel.writeInt( mapPolozka.getValue( ).intValue( ) );
		}
	}

	/**
	 * Precita korektne java.util.HashMap z parcelu.
	 */
	private static Map<Integer, Integer> readParcelableIntIntMap( Parcel beriHusto )
	{
		// Vytvor mapu.
		int velkostZhusta = beriHusto.readInt( );
		// Sizing the map by the stored count avoids rehashing while it is filled.
		Map<Integer, Integer> vystup = new HashMap<Integer, Integer>( velkostZhusta );

		// Nahadze do mapy hodnoty (na poradi nezalezi).
		for( int i = 0; i < velkostZhusta; i++ )
		{
			int key = beriHusto.readInt( );
			int value = beriHusto.readInt( );
			vystup.put( new Integer( key ), new Integer( value ) );
		}

		return vystup;
	}

	/**
	 * Zapise korektne java.util.HashMap do parcelu.
	 */
	private static void writeParcelableIntStrMap( Parcel vystupParcel, Map<Integer, String> jupHusto )
	{
		// The layout matches the int map, but values go through writeString, so null messages are
		// carried.
		vystupParcel.writeInt( jupHusto.size( ) );
		for( Map.Entry<Integer, String> mapPolozka : jupHusto.entrySet( ) )
		{
			// Integer nie je primitivum - treba ho rozbalit.
			vystupParcel.writeInt( mapPolozka.getKey( ).intValue( ) );
			vystupParcel.writeString( mapPolozka.getValue( ) );
		}
	}

	/**
	 * Precita korektne java.util.HashMap z parcelu.
	 */
	private static Map<Integer, String> readParcelableIntStrMap( Parcel beriHusto )
	{
		// Vytvor mapu.
		int velkostZhusta = beriHusto.readInt( );
		Map<Integer, String> vystup = new HashMap<Integer, String>( velkostZhusta );

		// Nahadze do mapy hodnoty (na poradi nezalezi).
		for( int i = 0; i < velkostZhusta; i++ )
		{
			int key = beriHusto.readInt( );
			String value = beriHusto.readString( );
			vystup.put( new Integer( key ), value );
		}

		return vystup;
	}

	@Override
	public int describeContents( )
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// Every field is written in the order the Parcel constructor reads it. Keep both sides
		// aligned.
		dest.writeInt( this.projectId );
		dest.writeString( this.record );
		// The boolean is stored as byte 1 or 0, and any nonzero byte reads back as true.
		dest.writeByte( ( byte )( this.verified ? 1 : 0 ) );
		dest.writeInt( this.performanceCount );
		dest.writeInt( this.seatCount );
		dest.writeString( this.message );
		dest.writeTypedList( this.basketItemBackends );
		// The minimum map is written first, then the maximum; the constructor reads them in this
		// order. Both share one layout, so swapping only one side would silently exchange the
		// values.
		writeParcelableIntIntMap( dest, this.seatsMinimumMap );
		writeParcelableIntIntMap( dest, this.seatsMaximumMap );
		writeParcelableIntStrMap( dest, this.performanceMessageMap );
	}

	protected PartnerCard( Parcel in )
	{
		this.projectId = in.readInt( );
		this.record = in.readString( );
		this.verified = in.readByte( ) != 0;
		this.performanceCount = in.readInt( );
		this.seatCount = in.readInt( );
		this.message = in.readString( );
		this.basketItemBackends = in.createTypedArrayList( BasketItemBackend.CREATOR );
		// These casts hold because the read helpers always build a HashMap.
		this.seatsMinimumMap = ( HashMap<Integer, Integer> )readParcelableIntIntMap( in );
		this.seatsMaximumMap = ( HashMap<Integer, Integer> )readParcelableIntIntMap( in );
		this.performanceMessageMap = ( HashMap<Integer, String> )readParcelableIntStrMap( in );
	}

	public static final Parcelable.Creator<PartnerCard> CREATOR = new Parcelable.Creator<PartnerCard>( )
	{
		public PartnerCard createFromParcel( Parcel source )
		{
			return new PartnerCard( source );
		}

		public PartnerCard[] newArray( int size )
		{
			return new PartnerCard[size];
		}
	};
}
