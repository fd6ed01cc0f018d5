/*
 * Builds the request for putting tickets up for resale from a TicketsResaleBundle, and Jackson
 * writes it out under the annotated keys.
 */
package sk.quavania.android.purchase.entities.resale;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateResale {
    @JsonProperty("id_RParams") private int resaleParamsId;
    @JsonProperty("zoznamMP") private int[] ticketsIds;
    @JsonProperty("cena_R") private double price;
    @JsonProperty("moneyBackTyp") private Resale.MoneyBackType moneyBackType;
    @JsonProperty("moneyBackIBAN") private String iban;
    @JsonProperty("moneyBackSWIFT") private String swift;
    @JsonProperty("isPrivate") private boolean isPrivate;

    public CreateResale(TicketsResaleBundle ticketsResaleBundle) {
        this.resaleParamsId = ticketsResaleBundle.getTicketResaleWrapper().getParams().getResaleParamsId();
        // Collects the performance seat id of each ticket for sale in list order, so tickets with
        // seat ids 11 and 12 give [11, 12].
        this.ticketsIds = new int[ticketsResaleBundle.getTicketsForSale().size()];
        for(int i = 0; i < ticketsResaleBundle.getTicketsForSale().size(); i++) {
            this.ticketsIds[i] = ticketsResaleBundle.getTicketsForSale().get(i).getPerformanceSeatId();
        }
        this.price = ticketsResaleBundle.getPriceForTickets();
        // A card refund is chosen whenever the bundle allows it. IBAN and SWIFT are copied only
        // for an account refund and stay null otherwise.
        this.moneyBackType = ticketsResaleBundle.isCardReturnAvailable() ?
                Resale.MoneyBackType.Card : Resale.MoneyBackType.Account;
        if(this.moneyBackType == Resale.MoneyBackType.Account) {
            this.iban = ticketsResaleBundle.getIban();
            this.swift = ticketsResaleBundle.getSwift();
        }
        if(ticketsResaleBundle.isPrivateResale()) {
            this.isPrivate = true;
        }
    }
}
