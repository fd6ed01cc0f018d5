/*
 * Turns each kind of basket server reply into a new Basket through one shared builder. Server data
 * fills items, price, fee base and discounts, while reservation id, reserved flag and pay option
 * are copied from the current basket. Building the items also rewrites BasketManager's shared
 * selected-seat list, so seat selection state follows every mapped reply.
 */
package app.basket;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Performance.PriceCategory;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.android.purchase.entities.basket.BasketItemBackend;
import sk.quavania.android.purchase.entities.basket.Discount;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.AddSeatResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.BasketResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.PartnerDiscountResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.RemoveBasketResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.SetNSeatsResponse;
import sk.quavania.android.purchase.entities.basket.Seat;

class BasketResponseMapper {
    public static Basket fromAddSeatResponse(AddSeatResponse addSeatResponse, Basket currentBasket) {
        return fromBasketResponse(addSeatResponse.getBasket(), currentBasket);
    }

    /**
     * A null current basket leaves reserved false, no pay option (so a zero service fee) and a
     * reservation id of 0.
     */
    private static Basket fromBasketResponse(BasketResponse basketResponse, Basket currentBasket) {
        Basket res = new Basket();
        res.setUserGuid(basketResponse.getUserGuid());
        res.setCount(basketResponse.getCount());
        res.setPrice(basketResponse.getPrice());
        res.setServiceFeeBasePrice(basketResponse.getServiceFeeBasePrice());
        res.setItems(buildItems(basketResponse.getItems(), basketResponse.getDiscounts()));
        res.setDiscounts(basketResponse.getDiscounts());
        res.setPartnerDiscounts(basketResponse.getPartnerDiscounts());

        if (currentBasket != null) {
            // Copied only when set, otherwise the new basket keeps the int default.
            if (currentBasket.hasReservation()) {
                res.setReservationId(currentBasket.getReservationId());
            }
            res.setReserved(currentBasket.isReserved());
            res.setPayOption(currentBasket.getPayOption());
        }

        return res;
    }

    public static Basket fromPartnerDiscountResponse(PartnerDiscountResponse partnerDiscountResponse, Basket currentBasket) {
        Basket basket = fromBasketResponse(partnerDiscountResponse.getBasket(), currentBasket);
        // Runs after the shared builder, so the reply's reservation id replaces any id carried
        // over from the current basket.
        basket.setReservationId(partnerDiscountResponse.getReservationId());
        return basket;
    }

    public static Basket fromRemoveBasketResponse(RemoveBasketResponse removeBasketResponse, Basket currentBasket) {
        return fromBasketResponse(removeBasketResponse.getBasket(), currentBasket);
    }

    public static Basket fromSetNSeatsResponse(SetNSeatsResponse setNSeatsResponse, Basket currentBasket) {
        return fromBasketResponse(setNSeatsResponse.getBasket(), currentBasket);
    }

    /**
     * Rebuilds one item per backend entry and keeps the backend order.
     */
    private static ArrayList<BasketSeatItem> buildItems(ArrayList<BasketItemBackend> backendItems, ArrayList<Discount> discounts) {

        // Clears every seat's flag before emptying the list, so no seat stays marked selected once
        // it is gone from the list.
        for (Seat seat : BasketManager.getSelectedSeats()) {
            seat.setSelected(false);
        }

        BasketManager.getSelectedSeats().clear();
        ArrayList<BasketSeatItem> res = new ArrayList<>();

        for (BasketItemBackend currentItem : backendItems) {
            // An unknown seat id yields null. The item is still added, only without a seat, and it
            // is not reselected.
            Seat seat = BasketManager.seatById(currentItem.getIdPlaceStage());
            if (seat != null) {
                seat.setSelected(true);
                BasketManager.getSelectedSeats().add(seat);
            }

            PriceCategory priceCategory = BasketManager.priceCategoryById(currentItem.getIdPriceCategory());

            Sector sector = BasketManager.sectorById(currentItem.getIdSector());
            Discount revDiscount = null;
            // Picks the first discount with the same id. If none matches, the item gets a null
            // discount.
            for (Discount curDiscount : discounts) {
                if (currentItem.getIdDiscount() == curDiscount.getIdDiscount()) {
                    revDiscount = curDiscount;
                    break;
                }
            }

            res.add(BasketSeatItem.create(currentItem, seat, priceCategory, sector, revDiscount));
        }

        return res;
    }
}
