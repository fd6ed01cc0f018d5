package sk.quavania.android.purchase.entities.basket;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties( ignoreUnknown= true )
public class OptionalService implements Parcelable
{
	@JsonProperty( "Cena" )
	/**
	 * Cena služby.
	 */
	private float price;

	@JsonProperty( "ID_Predstavenie_Sluzba" )
	/**
	 * Hodnota ID_Predstavenie_Sluzba ( ID služby vo vzťahu k predstaveniu ).
	 */
	private int idPerformanceService;

	@JsonProperty( "ID_Sedadlo_Kat_Sluzba" )
	/**
	 * Hodnota ID_Sedadlo_Kat_Sluzba ( ID služby vo vzťahu ku kategórii miesta ).
	 */
	private int idSeatCategoryService;

	@JsonProperty( "ID_Sektor_Sluzba" )
	/**
	 * Hodnota ID_Sektor_Sluzba ( ID služby vo vzťahu k sektoru ).
	 */
	private int idSectorService;

	@JsonProperty( "MaxAvailable" )
	/**
	 * Hodnota MaxAvailable ( maximálne dostupný počet kusov služby ).
	 */
	private int maxAvailableCount;

	@JsonProperty( "Available" )
	/**
	 * Hodnota Available ( dostupný počet kusov služby ).
	 */
	private int availableCount;

	@JsonProperty( "ServiceName" )
	private String name;

	public OptionalService( )
	{
	}

	@Override
	public boolean equals( Object vstupService )
	{
		if( vstupService == null )
			return false;
		// Only the names are compared. Services with the same name are equal
		// whatever their IDs, price or counts.
		return vstupService instanceof OptionalService && this.name.equals( ( ( OptionalService )vstupService ).name );
	}

	public int getAvailableCount( )
	{
		return this.availableCount;
	}

	public int getIdPerformanceService( )
	{
		return this.idPerformanceService;
	}

	public int getIdSeatCategoryService( )
	{
		return this.idSeatCategoryService;
	}

	public int getIdSectorService( )
	{
		return this.idSectorService;
	}

	public int getMaxAvailableCount( )
	{
		return this.maxAvailableCount;
	}

	public String getName( )
	{
		return this.name;
	}

	public float getPrice( )
	{
		return this.price;
	}

	/**
	 * Hash je odvodený z názvu služby.
	 */
	@Override
	public int hashCode( )
	{
		// This throws NullPointerException when name is null, and so does equals. Name must be
		// set, from "ServiceName" or from the parcel, before either is used.
		return this.name.hashCode( );
	}

	@Override
	public int describeContents( )
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// Values are written in the order the Parcel constructor reads them. Keep both sides
		// aligned.
		dest.writeString( this.name );
		dest.writeInt( this.idPerformanceService );
		dest.writeInt( this.idSeatCategoryService );
		dest.writeInt( this.idSectorService );
		dest.writeFloat( this.price );
		dest.writeInt( this.availableCount );
		dest.writeInt( this.maxAvailableCount );
	}

	protected OptionalService( Parcel in )
	{
		this.name = in.readString( );
		this.idPerformanceService = in.readInt( );
		this.idSeatCategoryService = in.readInt( );
		this.idSectorService = in.readInt( );
		this.price = in.readFloat( );
		this.availableCount = in.readInt( );
		this.maxAvailableCount = in.readInt( );
	}

	public static final Parcelable.Creator<OptionalService> CREATOR = new Parcelable.Creator<OptionalService>( )
	{
		public OptionalService createFromParcel( Parcel source )
		{
			return new OptionalService( source );
		}

		public OptionalService[] newArray( int size )
		{
			return new OptionalService[size];
		}
	};
}
