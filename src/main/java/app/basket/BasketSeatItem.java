/*
 * Wraps one basket entry from the backend together with its seat, price category, sector and
 * discount; instances come only from create, since the constructor is private. Most getters pass
 * through to the backend item, while mandatory services and category price come from the price
 * category, and row, label, colour and seat id come from the seat when there is one. Each text
 * getter appends a space and the currency symbol from BasketManager to a float value. Equality and
 * hash both use only the place id, so two wrappers for the same place count as one in sets and
 * maps, whatever their discount or seat.
 */
package app.basket;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Performance.MandatoryService;
import sk.quavania.android.purchase.entities.Performance.PriceCategory;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.android.purchase.entities.basket.BasketItemBackend;
import sk.quavania.android.purchase.entities.basket.Discount;
import sk.quavania.android.purchase.entities.basket.OptionalService;
import sk.quavania.android.purchase.entities.basket.PackageItem;
import sk.quavania.android.purchase.entities.basket.Seat;
import sk.quavania.android.purchase.entities.basket.TicketService;
import sk.quavania.library.utils.DateFormatUtils;

/**
 * Obalová třída pro jednu položku v nákupním košíku. Obsahuje dodatečná data o místě a sektoru s aplikovanou slevou.
 */

public class BasketSeatItem {

    private Seat seat;
    private BasketItemBackend item;
    private PriceCategory priceCategory;
    private Sector sector;
    private Discount discount;

    /** Použijte statické factory metody pro vytvoření instancí - create(). */
    private BasketSeatItem(){

    }

    /** Vytvoří a vrátí novou instanci obalové třídy */
    public static BasketSeatItem create(BasketItemBackend item, Seat seat, PriceCategory priceCategory, Sector sector, Discount discount){
        // Each field is assigned exactly as passed; seat may be null, and the seat-based getters
        // below check for that.
        BasketSeatItem result = new BasketSeatItem();
        result.item = item;
        result.seat = seat;
        result.priceCategory = priceCategory;
        result.sector = sector;
        result.discount = discount;
        return result;
    }

    public Seat getSeat() {
        return seat;
    }

    /**
     * The price the server charges for the place, after its discounts.
     */
    public String getDiscountedPriceText() {
        // String.valueOf(float) keeps one decimal at least, so a price of 12 becomes "12.0"
        // followed by a space and the symbol.
        return String.valueOf(item.getPrice()) + " " + BasketManager.getCurrency().getSymbol();
    }

    public Discount getDiscount() {
        return discount;
    }

    public float getManipulationFee() {
        return item.getManipulationFee();
    }

    public String getManipulationFeeText() {
        return String.valueOf(getManipulationFee()) + " " + BasketManager.getCurrency().getSymbol();
    }

    public int getIdPlace() {
        return item.getIdPlace();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        // Only the place id is compared, matching hashCode below.
        if (obj instanceof BasketSeatItem) {
            if (((BasketSeatItem) obj).getIdPlace() == this.getIdPlace()) {
                return true;
            }
        }  else {
            return false;
        }
        return false;
    }

    public ArrayList<MandatoryService> getMandatoryServices() {
        // Read from the price category, not from the backend item, so it reflects the category the
        // place was sold in.
        return priceCategory.getMandatoryServices();
    }

    public String getOptionalDiscountToken() {
        return item.getOptionalDiscountToken();
    }

    public ArrayList<OptionalService> getOptionalServices() {
        return item.getOptionalServices();
    }

    @Override
    public int hashCode() {
        return getIdPlace();
    }

    public ArrayList<PackageItem> getPackageItems() {
        return item.getPackageItems();
    }

    public int getIdPartnerDiscount() {
        return item.getIdPartnerDiscount();
    }

    public int getIdPerformance() {
        return item.getIdPerformance();
    }

    public float getEffectivePrice() {
        // A list price of 0 is treated as absent: list 0 and price 9.5 give 9.5, while list 12 and
        // price 9.5 give 12.
        if (item.getListPrice() == 0) {
            return item.getPrice();
        }
        return item.getListPrice();
    }

    public PriceCategory getPriceCategory() {
        return priceCategory;
    }

    public String getEffectivePriceText() {
        return String.valueOf(getEffectivePrice()) + " " + BasketManager.getCurrency().getSymbol();
    }

    public float getCategoryPrice() {
        return priceCategory.getPrice();
    }

    public String getCategoryPriceText() {
        return String.valueOf(getCategoryPrice()) + " " + BasketManager.getCurrency().getSymbol();
    }

    public String getRow() {
        // Without a seat there is no row, so callers get null.
        if (seat != null ) {
            return seat.getRow();
        }
        return null;
    }

    public String getSeatLabel() {
        if (seat != null ) {
            return seat.getLabel();
        }
        return null;
    }

    public int getSecondsElapsed() {
        return item.getSecondsElapsed();
    }

    public Sector getSector() {
        return sector;
    }

    public int getColor() {
        if (seat != null ) {
            return seat.getColor();
        }
        // Without a seat the colour comes from the price category's colour string, parsed into an
        // int colour.
        return  DateFormatUtils.parseColor(priceCategory.getColor());
    }
    public ArrayList<TicketService> getOptionalTicketServices() {
        return item.getOptionalTicketServices();
    }

    public int getSeatId() {
        if ( seat == null ) {
            // 0 stands for "no seat" here, not a real seat id.
            return 0;
        }
        return seat.getId();
    }

    public boolean hasPackageItems() {
        return item.hasPackageItems();
    }
}
