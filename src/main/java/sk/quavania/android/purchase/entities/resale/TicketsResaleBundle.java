/*
 * Holds a set of tickets offered for resale together with the fee rules from a
 * TicketResaleWrapper, and keeps the fee and price totals in step with the ticket list. Every
 * change to the list ends with a call to recalculate: the constructor, addTicketForResale,
 * removeTicketForResale, setTickets and reading from a Parcel. recalculate rebuilds all seven
 * money fields from scratch, so the getters report figures for the current list. Bank account
 * fields and the private flag are stored as given and travel with the tickets through an Android
 * Parcel. The fee totals are not written and are recomputed after reading.
 */
package sk.quavania.android.purchase.entities.resale;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

public class TicketsResaleBundle implements Parcelable
{
	/**
	 * Supplies the fee parameters, currency symbol, organiser and operator. The Formatted getters,
	 * the fee flag getters and recalculate (once the list is non-empty) all read its params, so it
	 * must be non-null before those run.
	 */
	private TicketResaleWrapper ticketResaleWrapper;
	private boolean privateResale;
	private String iban;
	private String swift;

	/**
	 * The tickets whose prices are summed. addTicketForResale and removeTicketForResale change
	 * both this list and ticketsForSale, while setTickets replaces only this one.
	 */
	private ArrayList<TicketBase> tickets = new ArrayList<>();
	private ArrayList<TicketForResale> ticketsForSale = new ArrayList<>();

	/**
	 * Fee totals are split by who pays them (seller or buyer) and by the organiser versus the Tp
	 * fee. recalculate rounds each one to two decimals.
	 */
	private double feeOrganiserSeller;
	private double feeTpSeller;

	private double feeOrganiserBuyer;
	private double feeTpBuyer;

	/**
	 * priceForTickets is the plain sum of ticket prices. priceSeller subtracts the seller fees
	 * from it, and priceBuyer adds the buyer fees to it.
	 */
	private double priceForTickets;
	private double priceSeller;
	private double priceBuyer;

	public TicketsResaleBundle(TicketResaleWrapper ticketResaleWrapper)
	{
		this.ticketResaleWrapper = ticketResaleWrapper;
		recalculate();
	}


	/**
	 * Resets every total to zero first, so repeated calls never accumulate. For each ticket, every
	 * enabled fee adds its constant part once plus its percentage of that ticket's price. Example:
	 * two tickets at 20.00 with a Tp seller fee of 0.50 plus 5% give 2 × (0.50 + 1.00) = 3.00. A
	 * fee whose flag is off stays 0, and with no tickets every total is 0.
	 */
	private void recalculate()
	{
		feeOrganiserSeller = 0;
		feeTpSeller = 0;
		feeOrganiserBuyer = 0;
		feeTpBuyer = 0;

		priceForTickets = 0;
		priceSeller = 0;
		priceBuyer = 0;

		double constProvisionTpSeller = 0;
		double constProvisionOrganiserSeller= 0;

		double constProvisionTpBuyer = 0;
		double constProvisionOrganiserBuyer= 0;

		for(TicketBase ticket : tickets)
		{
			priceForTickets += ticket.getPrice();

			//provizia Ticketportalu
			if(ticketResaleWrapper.getParams().isProvisionTpSeller())
			{
				// The constant is read and added inside the loop, so it is charged once per ticket
				// rather than once per bundle.
				constProvisionTpSeller = ticketResaleWrapper.getParams().getProvisionTpConstSeller();

				//%
				feeTpSeller = feeTpSeller + constProvisionTpSeller + ticket.getPrice()*ticketResaleWrapper.getParams().getProvisionTpPercentSeller() / 100d;
			}

			if(ticketResaleWrapper.getParams().isProvisionTpBuyer())
			{

				constProvisionTpBuyer = ticketResaleWrapper.getParams().getProvisionTpConstBuyer();

				//%
				feeTpBuyer = feeTpBuyer + constProvisionTpBuyer + ticket.getPrice()*ticketResaleWrapper.getParams().getProvisionTpPercentBuyer() /100d;
			}

			//provizia organizatora predajca
			if(ticketResaleWrapper.getParams().isProvisionOrganiserSeller())
			{
				constProvisionOrganiserSeller = ticketResaleWrapper.getParams().getProvisionOrganiserConstSeller();

				//%
				feeOrganiserSeller = feeOrganiserSeller + constProvisionOrganiserSeller + ticket.getPrice()*ticketResaleWrapper.getParams().getProvisionOrganiserPercentSeller() / 100d;
			}

			//provizia organizatora kupujuci
			if(ticketResaleWrapper.getParams().isProvisionOrganiserBuyer())
			{
				constProvisionOrganiserBuyer = ticketResaleWrapper.getParams().getProvisionOrganiserConstBuyer();

				//%
				feeOrganiserBuyer = feeOrganiserBuyer + constProvisionOrganiserBuyer + ticket.getPrice()*ticketResaleWrapper.getParams().getProvisionOrganiserPercentBuyer() / 100d;
			}

		}

		//zaokruhlenie
		feeOrganiserSeller = Math.round(feeOrganiserSeller * 100);
		feeOrganiserSeller /= 100;

		feeTpSeller = Math.round(feeTpSeller * 100);
		feeTpSeller /= 100;

		feeOrganiserBuyer = Math.round(feeOrganiserBuyer * 100);
		feeOrganiserBuyer /= 100;

		feeTpBuyer = Math.round(feeTpBuyer * 100);
		feeTpBuyer /= 100;


		//cena pre predajcu
		priceSeller = Math.round((priceForTickets - feeOrganiserSeller - feeTpSeller) * 100);
		priceSeller /= 100;

		//cena pre kupujuceho
		priceBuyer = Math.round((priceForTickets + feeOrganiserBuyer + feeTpBuyer) * 100);
		priceBuyer /= 100;

	}

	/**
	 * Adds the ticket to both lists, so it counts towards the prices and towards the card-return
	 * check. Adding the same ticket twice counts it twice.
	 */
	public void addTicketForResale(TicketForResale ticketForSale)
	{
		ticketsForSale.add(ticketForSale);
		tickets.add(ticketForSale);
		recalculate();
	}

	public double getFeeOrganiserBuyer()
	{
		return feeOrganiserBuyer;
	}

	/**
	 * String concatenation of a double uses Double.toString, so 12.5 shows as "12.5" followed by a
	 * space and the currency symbol, not with two fixed decimals. The other Formatted getters
	 * behave the same way.
	 */
	public String getFeeOrganiserBuyerFormatted()
	{
		return feeOrganiserBuyer + " " + ticketResaleWrapper.getParams().getCurrencySymbol();
	}

	public double getFeeOrganiserSeller()
	{
		return feeOrganiserSeller;
	}

	public String getFeeOrganiserSellerFormatted()
	{
		return feeOrganiserSeller + " " + ticketResaleWrapper.getParams().getCurrencySymbol();
	}

	public double getFeeTpBuyer()
	{
		return feeTpBuyer;
	}

	public String getFeeTpBuyerFormatted()
	{
		return feeTpBuyer + " " + ticketResaleWrapper.getParams().getCurrencySymbol();
	}

	public double getFeeTpSeller()
	{
		return feeTpSeller;
	}

	public String getFeeTpSellerFormatted()
	{
		return feeTpSeller + " " + ticketResaleWrapper.getParams().getCurrencySymbol();
	}

	public String getIban()
	{
		return iban;
	}

	//organizator info
	public String getOrganiserInfo(Context context)
	{
		// The organiser object builds this text itself using the given Context.
		return ticketResaleWrapper.getParams().getOrganiser().getFormatted(context);
	}

	public double getPriceBuyer()
	{
		return priceBuyer;
	}

	public String getPriceBuyerFormatted()
	{
		return priceBuyer + " " + ticketResaleWrapper.getParams().getCurrencySymbol();
	}

	public double getPriceForTickets()
	{
		return priceForTickets;
	}

	public String getPriceForTicketsFormatted()
	{
		return priceForTickets + " " + ticketResaleWrapper.getParams().getCurrencySymbol();
	}

	public double getPriceSeller()
	{
		return priceSeller;
	}

	public String getPriceSellerFormatted()
	{
		return priceSeller + " " + ticketResaleWrapper.getParams().getCurrencySymbol();
	}

	public String getSwift()
	{
		return swift;
	}

	public TicketResaleWrapper getTicketResaleWrapper()
	{
		return ticketResaleWrapper;
	}

	public ArrayList<TicketForResale> getTicketsForSale()
	{
		return ticketsForSale;
	}

	//Quavania info - operator
	public String getTpInfo(Context context)
	{
		return ticketResaleWrapper.getParams().getOperator().getFormatted(context);
	}

	//je mozne vratit kartu na pokladni?
	public boolean isCardReturnAvailable()
	{
		// Checks the tickets chosen for sale, or the wrapper's tickets when none are chosen. The
		// loop stops at the first ticket whose isVratkaCP is false. With no tickets at all the
		// result is true. Every element is cast to TicketForResale, so any other type in the list
		// throws ClassCastException.
		Iterator tickets;
		boolean isCardReturnAvailable = true;

		if(ticketsForSale.isEmpty())
		{
			// A null list from the wrapper counts as no tickets and gives true.
			if(ticketResaleWrapper.getTickets() == null)
			{
				return isCardReturnAvailable;
			}
			tickets = ticketResaleWrapper.getTickets().iterator();
		}
		else
		{
			tickets = ticketsForSale.iterator();
		}

		while(tickets.hasNext() && isCardReturnAvailable)
		{
			TicketForResale ticketForResale = (TicketForResale) tickets.next();
			isCardReturnAvailable = ticketForResale.isVratkaCP();
		}

		return isCardReturnAvailable;
	}

	public boolean isFeeOrganiserBuyer()
	{
		return ticketResaleWrapper.getParams().isProvisionOrganiserBuyer();
	}

	public boolean isFeeOrganiserSeller()
	{
		return ticketResaleWrapper.getParams().isProvisionOrganiserSeller();
	}

	public boolean isFeeTpBuyer()
	{
		return ticketResaleWrapper.getParams().isProvisionTpBuyer();
	}

	public boolean isFeeTpSeller()
	{
		return ticketResaleWrapper.getParams().isProvisionTpSeller();
	}

	public boolean isPrivateResale()
	{
		return privateResale;
	}

	public void removeTicketForResale(TicketForResale ticketForSale)
	{
		// ArrayList.remove drops only the first element equal to the argument, by equals, from
		// each list. A ticket that is not present leaves both lists unchanged, but the totals are
		// still recomputed.
		ticketsForSale.remove(ticketForSale);
		tickets.remove(ticketForSale);
		recalculate();
	}

	public void setBankAccountInfo(String iban, String swift)
	{
		this.iban = iban;
		this.swift = swift;
	}

	public void setPrivateResale(boolean privateResale)
	{
		this.privateResale = privateResale;
	}

	/**
	 * Replaces the priced list with the given elements. ticketsForSale is left untouched, so
	 * afterwards the two lists may hold different tickets.
	 */
	public void setTickets(ArrayList<? extends TicketBase> tickets)
	{
		this.tickets.clear();
		this.tickets.addAll(tickets);
		recalculate();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Parcel reads are positional, so this write order must match the Parcel constructor
		// exactly. The ticket list is preceded by a class-name marker taken from its first
		// element, because the reader needs a concrete CREATOR. Every element is then read back as
		// that first element's type.
		dest.writeParcelable(ticketResaleWrapper, flags);

		if(tickets.size() > 0)
		{
			//typ vstupiek podla prvej
			if(tickets.get(0) instanceof TicketInResale)
			{
				dest.writeString(TicketInResale.class.getName());
			}
			else if(tickets.get(0) instanceof TicketForResale)
			{
				dest.writeString(TicketForResale.class.getName());
			}

			dest.writeTypedList(tickets);
		}
		else
		{
			// An empty list writes only this marker and no list, which the reader checks for.
			dest.writeString("noTickets");
		}

		// Always written, even when empty, so the reader can read it unconditionally.
		dest.writeTypedList(ticketsForSale); //je to vždy zoznam TicketForResale

		dest.writeString(iban);
		dest.writeString(swift);
		// The boolean travels as one byte, 1 for true and 0 for false.
		dest.writeByte((byte) (privateResale ? 1 : 0));

	}

	public static final Parcelable.Creator<TicketsResaleBundle> CREATOR = new Parcelable.Creator<TicketsResaleBundle>()
	{
		@Override
		public TicketsResaleBundle createFromParcel(Parcel source)
		{
			return new TicketsResaleBundle(source);
		}

		@Override
		public TicketsResaleBundle[] newArray(int size)
		{
			return new TicketsResaleBundle[size];
		}
	};

	protected TicketsResaleBundle(Parcel in)
	{
		ticketResaleWrapper = in.readParcelable(TicketResaleWrapper.class.getClassLoader());
		String type = in.readString();

		// The marker means no list follows, so tickets keeps its initial empty list.
		if(!type.equals("noTickets"))
		{
			if(type.equals(TicketInResale.class.getName()))
			{
				tickets.addAll(in.createTypedArrayList(TicketInResale.CREATOR));
			}
			else if(type.equals(TicketForResale.class.getName()))
			{
				tickets.addAll(in.createTypedArrayList(TicketForResale.CREATOR));
			}

		}

		// Replaces the field's initial empty list with the one read from the Parcel.
		ticketsForSale = in.createTypedArrayList(TicketForResale.CREATOR);

		iban = in.readString();
		swift = in.readString();
		privateResale = in.readByte() != 0;
		// Fee totals are not parcelled, so they are rebuilt here from the restored tickets and the
		// wrapper's params.
		recalculate();
	}

	/**
	 * Applies the same all-true test to a list the caller supplies: an empty list gives true, and
	 * a null list throws NullPointerException.
	 */
	public boolean isCardReturnAvailable(ArrayList<TicketForResale> tickets)
	{
		boolean isCardReturnAvailable = true;

		Iterator ticketsIterator = tickets.iterator();
		while(ticketsIterator.hasNext() && isCardReturnAvailable)
		{
			TicketForResale ticketForResale = (TicketForResale) ticketsIterator.next();
			isCardReturnAvailable = ticketForResale.isVratkaCP();
		}

		return isCardReturnAvailable;
	}

}
