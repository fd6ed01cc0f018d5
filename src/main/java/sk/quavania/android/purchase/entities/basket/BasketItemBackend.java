/*
 * Holds one basket item as the backend sends it in JSON, and lets it pass between Android
 * components as a Parcel. Jackson fills the annotated fields, skips unknown keys and sends the
 * "Services" array through setServices, which sorts each service into the mandatory or the
 * optional list. writeToParcel and readFromParcel must keep the same field order, and CREATOR
 * rebuilds an item through the Parcel constructor. The list getters return the item's own lists,
 * not copies.
 */
package sk.quavania.android.purchase.entities.basket;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Trieda predstavuje položku v koši.
 */
@JsonIgnoreProperties( ignoreUnknown= true )
public class BasketItemBackend implements Parcelable
{
	@JsonProperty( "Cena" )
	/**
	 * Cena prislusnej polozky.
	 */
	private float price;

	@JsonProperty( "listPrice" )
	/**
	 * Cena prislusnej polozky.
	 */
	private float listPrice;

	// Plni sa cez setServices( ).
	@JsonIgnore
	private ArrayList<TicketService> mandatoryTicketServices = new ArrayList<TicketService>();

	// Plni sa cez setServices( ).
	@JsonIgnore
	private ArrayList<TicketService> optionalTicketServices = new ArrayList<TicketService>();

	/**
	 * Filled straight from the "OptionalServices" key, unlike the two ticket-service lists, which
	 * are built from the "Services" key.
	 */
	@JsonProperty( "OptionalServices" )
	private ArrayList<OptionalService> optionalServices = new ArrayList<OptionalService>();

	@JsonProperty( "ID_Miesto" )
	/**
	 * Hodnota ID_Miesto ( ID miesta ).
	 */
	private int idPlace;

	@JsonProperty( "ID_Miesto_Javisko" )
	/**
	 * Hodnota ID_Miesto_Javisko ( ID miesta na pódiu ).
	 */
	private int idPlaceStage;

	@JsonProperty( "ID_Discount" )
	/**
	 * Hodnota ID_Discount ( ID zľavy ).
	 */
	private int idDiscount;

	@JsonProperty( "AkciaToken" )
	/**
	 * Hodnota AkciaToken ( token akcie ).
	 */
	private String optionalDiscountToken;
	@JsonProperty( "ID_PZ_Discount" )
	/**
	 * Hodnota ID_PZ_Discount ( ID zľavy partnera ).
	 */
	private int idPartnerDiscount;

	@JsonProperty( "ID_Sector" )
	/**
	 * Hodnota ID_Sector ( ID sektora ).
	 */
	private int idSector;

	@JsonProperty( "ID_Price_Kategory" )
	/**
	 * Hodnota ID_Price_Kategory ( ID cenovej kategórie ).
	 */
	private int idPriceCategory;

	@JsonProperty( "ID_Predstavenie" )
	/**
	 * Hodnota ID_Predstavenie ( ID predstavenia ).
	 */
	private int idPerformance;

	@JsonProperty( "ManipulationFee" )
	/**
	 * Hodnota ManipulationFee ( Suma za manipulačný poplatok ).
	 */
	private float manipulationFee;

	@JsonProperty( "ID_Miesto_sluzba" )
	/**
	 * Hodnota ID_Miesto_sluzba ( ID miesta služby ).
	 */
	private int idPlaceService;

	/**
	 * Hodnota SecondsElapsed ( Uplynuté sekundy ).
	 */
	@JsonProperty( "SecondsElapsed" )
	private int secondsElapsed;

	/**
	 * Starts as an empty list, so hasPackageItems returns false when the "SeasonTickets" key is
	 * absent.
	 */
	@JsonProperty( "SeasonTickets" )
	/**
	 * Časti permanentky.
	 */
	private ArrayList<PackageItem> packageItems = new ArrayList<PackageItem>();

	// -- KONSTRUKTOR, METODY ------------------------------------------------------------------------------------------
	public BasketItemBackend( )
	{
	}

	// -- JsonProperties -----------------------------------------------------------------------------------------------
	// Rozdeli sluzby na volitelne a povinne.
	@JsonProperty( "Services" )
	private void setServices( ArrayList<TicketService> vstupListSluzieb )
	{
		// Jackson calls this private method for the "Services" key. Items are appended to the
		// lists already held, so a second call adds to the earlier split instead of replacing it.
		// Example: services A (optional), B (mandatory) and C (optional) give optional [A, C] and
		// mandatory [B], each in input order.
		for( TicketService ts : vstupListSluzieb )
		{
			if( ts.isOptional( ) )
				optionalTicketServices.add( ts );
			else
				mandatoryTicketServices.add( ts );
		}
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them, so reordering either side
	 * shifts every later value. listPrice, manipulationFee, secondsElapsed and packageItems are
	 * not in the parcel, so a rebuilt item keeps their initial values: 0 for the numbers and an
	 * empty list for packageItems.
	 */
	private void readFromParcel( Parcel in )
	{
		this.idPlace = in.readInt( );
		this.idPlaceService = in.readInt( );
		this.price = in.readFloat( );
		this.idPerformance = in.readInt( );
		this.idPlaceStage = in.readInt( );
		this.idPriceCategory = in.readInt( );
		this.idSector = in.readInt( );
		this.idDiscount = in.readInt( );
		this.optionalDiscountToken = in.readString( );
		this.idPartnerDiscount = in.readInt( );

		// Each list is replaced by a new list built with the element's CREATOR. Mandatory is read
		// before optional because it is written first.
		this.mandatoryTicketServices = in.createTypedArrayList( TicketService.CREATOR );
		this.optionalTicketServices = in.createTypedArrayList( TicketService.CREATOR );
		this.optionalServices = in.createTypedArrayList( OptionalService.CREATOR );
	}

	// -- GETEROVE / SETEROVE ------------------------------------------------------------------------------------------
	public int getIdDiscount( )
	{
		return this.idDiscount;
	}

	public int getIdPartnerDiscount( )
	{
		return this.idPartnerDiscount;
	}

	public int getIdPerformance( )
	{
		return this.idPerformance;
	}

	public int getIdPlace( )
	{
		return this.idPlace;
	}

	public int getIdPlaceService( )
	{
		return this.idPlaceService;
	}

	public int getIdPlaceStage( )
	{
		return this.idPlaceStage;
	}

	public int getIdPriceCategory( )
	{
		return this.idPriceCategory;
	}

	public int getIdSector( )
	{
		return this.idSector;
	}

	public float getListPrice( )
	{
		return this.listPrice;
	}

	/**
	 * Returns the item's own list, so adding or removing entries changes this item.
	 */
	public ArrayList<TicketService> getMandatoryTicketServices( )
	{
		return this.mandatoryTicketServices;
	}

	public float getManipulationFee( )
	{
		return this.manipulationFee;
	}

	public String getOptionalDiscountToken( )
	{
		return this.optionalDiscountToken;
	}

	public ArrayList<OptionalService> getOptionalServices( )
	{
		return this.optionalServices;
	}

	public ArrayList<TicketService> getOptionalTicketServices( )
	{
		return this.optionalTicketServices;
	}

	public ArrayList<PackageItem> getPackageItems( )
	{
		return this.packageItems;
	}

	public float getPrice( )
	{
		return this.price;
	}

	public int getSecondsElapsed( )
	{
		return this.secondsElapsed;
	}

	public boolean hasPackageItems( )
	{
		// Returns false when the list is null and when it is empty.
		return this.packageItems != null && !this.packageItems.isEmpty( );
	}

	public void setIdDiscount( int idDiscount )
	{
		this.idDiscount = idDiscount;
	}

	public void setIdPartnerDiscount( int idPartnerDiscount )
	{
		this.idPartnerDiscount = idPartnerDiscount;
	}

	public void setIdPerformance( int idPerformance )
	{
		this.idPerformance = idPerformance;
	}

	public void setIdPlace( int idPlace )
	{
		this.idPlace = idPlace;
	}

	public void setIdPlaceService( int idPlaceService )
	{
		this.idPlaceService = idPlaceService;
	}

	public void setIdPlaceStage( int idPlaceStage )
	{
		this.idPlaceStage = idPlaceStage;
	}

	public void setIdPriceCategory( int idPriceCategory )
	{
		this.idPriceCategory = idPriceCategory;
	}

	public void setListPrice( float listPrice )
	{
		this.listPrice = listPrice;
	}

	/**
	 * Replaces the list reference, so later setServices calls append to the list passed in here.
	 */
	public void setMandatoryTicketServices( ArrayList<TicketService> mandatoryTicketServices )
	{
		this.mandatoryTicketServices = mandatoryTicketServices;
	}

	public void setManipulationFee( float manipulationFee )
	{
		this.manipulationFee = manipulationFee;
	}

	public void setOptionalTicketServices( ArrayList<TicketService> optionalTicketServices )
	{
		this.optionalTicketServices = optionalTicketServices;
	}

	public void setPrice( float price )
	{
		this.price = price;
	}

	public void setSecondsElapsed( int secondsElapsed )
	{
		this.secondsElapsed = secondsElapsed;
	}

	// -- PARCELABLE ---------------------------------------------------------------------------------------------------
	@Override
	public int describeContents( )
	{
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel( Parcel out, int flags )
	{
		// This order is the contract with readFromParcel. The token may be null, and writeString
		// accepts a null value.
		out.writeInt( this.idPlace );
		out.writeInt( this.idPlaceService );
		out.writeFloat( this.price );
		out.writeInt( this.idPerformance );
		out.writeInt( this.idPlaceStage );
		out.writeInt( this.idPriceCategory );
		out.writeInt( this.idSector );
		out.writeInt( this.idDiscount );
		out.writeString( this.optionalDiscountToken );
		out.writeInt( this.idPartnerDiscount );
		// writeTypedList writes each element through its own writeToParcel. The read side needs
		// the matching CREATOR to rebuild it.
		out.writeTypedList( this.mandatoryTicketServices );
		out.writeTypedList( this.optionalTicketServices );
		out.writeTypedList( this.optionalServices );
	}

	/**
	 * Used by Android and by PartnerCard's parcel constructor to rebuild items. newArray only
	 * allocates an array of nulls.
	 */
	public static final Parcelable.Creator<BasketItemBackend> CREATOR = new Parcelable.Creator<BasketItemBackend>( )
	{
		public BasketItemBackend createFromParcel( Parcel in )
		{
			return new BasketItemBackend( in );
		}

		public BasketItemBackend[] newArray( int size )
		{
			return new BasketItemBackend[size];
		}
	};

	/**
	 * Field initializers run first, then readFromParcel overwrites every value it reads.
	 */
	public BasketItemBackend( Parcel in )
	{
		this.readFromParcel( in );
	}
}
