/*
 * Holds one shopping basket as rebuilt from server replies: its seat items, discounts, partner
 * discounts, item price total, reservation state and chosen pay option. The total price adds a
 * percentage service fee, taken from the pay option, to the stored price. Lookups scan the item
 * and discount lists linearly, and the expiry time is counted back from the longest-waiting item.
 */
package app.basket;

import java.util.ArrayList;
import java.util.Date;

import sk.quavania.android.purchase.entities.Performance.PayOption;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.android.purchase.entities.basket.Discount;
import sk.quavania.android.purchase.entities.basket.PartnerDiscount;
import sk.quavania.android.purchase.entities.basket.Seat;

public class Basket {

    private String userGuid;
    private ArrayList<BasketSeatItem> items;
    private ArrayList<Discount> discounts;
    private ArrayList<PartnerDiscount> partnerDiscounts;
    private boolean reserved;
    private float price;
    private double serviceFeeBasePrice;
    private int reservationId;
    private PayOption payOption;
    /**
     * Stamped when the object is built, so each rebuilt basket gets a fresh creation time.
     */
    private long createdTime = System.currentTimeMillis();

    protected Basket() {
    }

    /**
     * Returns a millisecond timestamp, not a duration: creation time minus the largest item
     * elapsed seconds. For items at 30 s and 120 s it gives createdTime - 120000, and with no
     * items it gives createdTime.
     */
    private long getOldestItemAge() {
        long maxAge = 0;
        for (BasketSeatItem item : items) {
            maxAge = Math.max(maxAge, item.getSecondsElapsed());
        }
        return createdTime - maxAge * 1000L;
    }

    public void setServiceFeeBasePrice(double serviceFeeBasePrice) {
        this.serviceFeeBasePrice = serviceFeeBasePrice;
    }

    public void setPartnerDiscounts(ArrayList<PartnerDiscount> partnerDiscounts) {
        this.partnerDiscounts = partnerDiscounts;
    }

    public void setPayOption(PayOption payOption) {
        this.payOption = payOption;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public void setCount(int count) {
    }

    public void setReservationId(int reservationId) {
        this.reservationId = reservationId;
    }

    /**
     * Matches on the item place id, while findItemBySeat matches on the item seat id against the
     * seat's id. Both return the first match or null.
     */
    public BasketSeatItem findItemById(int seatId) {
        for (BasketSeatItem item : items) {
            if (item.getIdPlace() == seatId) {
                return item;
            }
        }
        return null;
    }

    public BasketSeatItem findItemBySeat(Seat seat) {
        for (BasketSeatItem item : items) {
            if (item.getSeatId() == seat.getId()) {
                return item;
            }
        }
        return null;
    }

    public ArrayList<BasketSeatItem> getItems() {
        return items;
    }

    /**
     * Builds a new list in item order, matching sectors by ID rather than by reference.
     */
    public ArrayList<BasketSeatItem> getItemsBySector(Sector sector) {
        ArrayList<BasketSeatItem> result = new ArrayList<>();
        for (BasketSeatItem curItem : items) {
            if (curItem.getSector().getID() == sector.getID()) {
                result.add(curItem);
            }
        }
        return result;
    }

    public ArrayList<Discount> getDiscounts() {
        return discounts;
    }

    /**
     * Treats the pay option's service charge as a percentage of the fee base price. A base of 40.0
     * and a charge of 5 give 40.0 × 0.05 = 2.0. Without a pay option, or when the result is
     * negative, the fee is 0.
     */
    public double getServiceFee() {
        if (payOption == null) {
            return 0;
        }

        double fee = payOption.getServiceChargePrice() / 100.0;
        double serviceFee = serviceFeeBasePrice * fee;

        return serviceFee >= 0 ? serviceFee : 0;
    }

    /**
     * String.format uses the default locale, so the decimal separator can differ by device.
     */
    public String getServiceFeeText() {
        return String.format("%.2f", getServiceFee()) + " " + BasketManager.getCurrency().getSymbol();
    }

    public PartnerDiscount findPartnerDiscount(int projectId) {
        for (PartnerDiscount pd : partnerDiscounts) {
            if (pd.getProjectId() == projectId) {
                return pd;
            }
        }
        return null;
    }

    public ArrayList<PartnerDiscount> getPartnerDiscounts() {
        return partnerDiscounts;
    }

    public PayOption getPayOption() {
        return payOption;
    }

    /**
     * Adds the stored float price to the computed fee, so any change to the pay option or fee base
     * changes the total.
     */
    public double getTotalPrice() {
        return price + getServiceFee();
    }

    /**
     * The number of tickets and their total price, as one line.
     */
    public String getSummaryText() {
        return items.size() + " × " + getTotalPriceText();
    }

    public String getTotalPriceText() {
        return String.format("%.2f", getTotalPrice()) + " " + BasketManager.getCurrency().getSymbol();
    }

    public String getUserGuid() {
        return userGuid;
    }

    public int getReservationId() {
        return reservationId;
    }

    public Date getExpiryDate() {
        if (items.isEmpty()) {
            return null;
        }
        // basket expires 18 minutes after its oldest item was added
        return new Date(getOldestItemAge() + 1080000L);
    }

    /**
     * True as soon as any item has a seat. Items built without a resolvable seat do not count.
     */
    public boolean hasSeats() {
        for (BasketSeatItem curItem : items) {
            if (curItem.getSeat() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any item carries an optional discount token.
     */
    public boolean hasGroupedItems() {
        for (BasketSeatItem curItem : items) {
            if (curItem.getOptionalDiscountToken() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * A discount that is not bound to a price category applies to every item. One that is bound
     * applies only when its category id equals the item's. For example, a category discount for id
     * 3 matches only items in category 3.
     */
    public boolean hasDiscountFor(BasketSeatItem sourceItem) {
        for (Discount curDiscount : discounts) {
            if (!curDiscount.isPriceCategoryDiscount() || sourceItem.getPriceCategory().getID() == curDiscount.getIdPriceCategory()) {
                return true;
            }
        }
        return false;
    }

    public boolean isReserved() {
        return reserved;
    }

    /**
     * Compares each item's partner discount id against the partner discount's project id.
     */
    public boolean hasItemForProject(PartnerDiscount partnerDiscount) {
        int projectId = partnerDiscount.getProjectId();
        for (BasketSeatItem curItem : items) {
            if (curItem.getIdPartnerDiscount() == projectId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Integer.MIN_VALUE marks no reservation. Any other value, including the int default of 0,
     * counts as a reservation.
     */
    public boolean hasReservation() {
        return reservationId != Integer.MIN_VALUE;
    }

    public void setItems(ArrayList<BasketSeatItem> items) {
        this.items = items;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setDiscounts(ArrayList<Discount> discounts) {
        this.discounts = discounts;
    }

    protected void setReserved(boolean reserved) {
        this.reserved = reserved;
    }
}
