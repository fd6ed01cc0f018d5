package sk.quavania.android.purchase.entities.basket;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Drzi udaje o zlave, ktoru je mozne pouzit.
 */
@JsonIgnoreProperties( ignoreUnknown= true )
public class Discount implements Parcelable
{
	/** Hodnota konštanty DISCOUNT_UNKNOWN ( neznáma zľava ). */
	private static final int DISCOUNT_UNKNOWN = -1;
	/** Hodnota konštanty PRICE_CATEGORY_UNKNOWN ( neznáma cenová kategória ). */
	private static final int PRICE_CATEGORY_UNKNOWN = -1;

	@JsonProperty( "ID_Discount" )
	/** Primarny kluc zlavy. */
	private int idDiscount;
	@JsonProperty( "ID_Performance" )
	/** Primarny kluc predstavenia, pre ktore je zlava. */
	private int idPerformance;
	@JsonProperty( "ID_Price_Kategory" )
	/**
	 * Primarny kluc cenovej kategorie. Ak zlava neobsahuje cenovu kategoriu, hodnota je rovna {@value
	 * #PRICE_CATEGORY_UNKNOWN}.
	 */
	private int idPriceCategory = PRICE_CATEGORY_UNKNOWN;
	@JsonProperty( "Name" )
	/** Nazov zlavy. */
	private String name;
	@JsonProperty( "Percentage" )
	/**
	 * Vyska zlavy v percentach. Ak nie je percentualna, hodnota je rovna {@value #DISCOUNT_UNKNOWN}.
	 */
	private int percentage = DISCOUNT_UNKNOWN;
	/**
	 * -1 is stored here as a float. The comparison in isSum is exact, because -1 is exactly
	 * representable.
	 */
	@JsonProperty( "Sum" )
	/** Vyska zlavy v absolutnej hodnote. Ak nie je absolutna, hodnota je rovna {@value #DISCOUNT_UNKNOWN}. */
	private float sum = DISCOUNT_UNKNOWN;

	public Discount( )
	{
	}

	public int getIdDiscount( )
	{
		return this.idDiscount;
	}

	public int getIdPerformance( )
	{
		return this.idPerformance;
	}

	/**
	 * ID cenovej kategorie. Ak zlava nie je viazana na cenovu kategoriu, dostanete konstantu {@value #PRICE_CATEGORY_UNKNOWN}.
	 */
	public int getIdPriceCategory( )
	{
		return this.idPriceCategory;
	}

	public String getName( )
	{
		return this.name;
	}

	public int getPercentage( )
	{
		return this.percentage;
	}

	/**
	 * Z ceny pred zlavou vypocita cenu po zlave. Ak je zlava absolutna, vrati jej sumu.
	 * 
	 * @return Cena po zlave.
	 */
	public float getPriceAfterDiscount( float vstupCenaPredZlavou )
	{
		// Percentage is checked first, so when both percentage and sum are set, the sum is
		// ignored. Example: percentage 20 on 50.0 gives 50 - 0.2 * 50 = 40.0. The 100f keeps the
		// division in floating point; integer 20 / 100 would give 0.
		if( this.isPercentage( ) )
		{
			return vstupCenaPredZlavou - this.percentage / 100f * vstupCenaPredZlavou;
		}
		else if( this.isSum( ) )
		{
			// An absolute discount returns its sum as the final price, regardless of the input
			// price.
			return this.sum;
		}
		else
		{
			// This is reached when both percentage and sum still hold -1, as in a
			// default-constructed instance.
			throw new RuntimeException( "Neznama sleva" );
		}
	}

	public float getSum( )
	{
		return this.sum;
	}

	/**
	 * Idecko zlavy je dostatocne jednoznacne.
	 */
	@Override
	public boolean equals( Object vstupZlava )
	{
		// Equality and hashCode use only idDiscount. Discounts with the same ID but different
		// names or amounts are equal and collapse into one in sets and maps.
		if( this == vstupZlava )
			return true;
		else
			return vstupZlava instanceof Discount && ( ( Discount )vstupZlava ).getIdDiscount( ) == this.getIdDiscount( );
	}

	@Override
	public int hashCode( )
	{
		return this.getIdDiscount( );
	}

	@JsonIgnore
	public boolean isPercentage( )
	{
		return this.percentage != DISCOUNT_UNKNOWN;
	}

	@JsonIgnore
	public boolean isPriceCategoryDiscount( )
	{
		return this.idPriceCategory != PRICE_CATEGORY_UNKNOWN;
	}

	@JsonIgnore
	public boolean isSum( )
	{
		return this.sum != DISCOUNT_UNKNOWN;
	}

	public void setIdDiscount( int idDiscount )
	{
		this.idDiscount = idDiscount;
	}

	public void setIdPerformance( int idPerformance )
	{
		this.idPerformance = idPerformance;
	}

	public void setIdPriceCategory( int idPriceCategory )
	{
		this.idPriceCategory = idPriceCategory;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public void setPercentage( int percentage )
	{
		this.percentage = percentage;
	}

	public void setSum( float sum )
	{
		this.sum = sum;
	}

	@Override
	public int describeContents( )
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// This order must match the Parcel constructor below.
		dest.writeInt( this.idDiscount );
		dest.writeString( this.name );
		dest.writeFloat( this.sum );
		dest.writeInt( this.percentage );
		dest.writeInt( this.idPerformance );
		dest.writeInt( this.idPriceCategory );
	}

	protected Discount( Parcel in )
	{
		this.idDiscount = in.readInt( );
		this.name = in.readString( );
		this.sum = in.readFloat( );
		this.percentage = in.readInt( );
		this.idPerformance = in.readInt( );
		this.idPriceCategory = in.readInt( );
	}

	public static final Parcelable.Creator<Discount> CREATOR = new Parcelable.Creator<Discount>( )
	{
		public Discount createFromParcel( Parcel source )
		{
			return new Discount( source );
		}

		public Discount[] newArray( int size )
		{
			return new Discount[size];
		}
	};

}
