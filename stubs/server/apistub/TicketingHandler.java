/*
 * Stand-in for the app's API server: purchases and the ticketing family (ticketing/..., pay/...).
 * BasketBuy and resale buying make reservations; the card payment gateway is not rebuilt, so a
 * reservation stays unpaid (its page under pay/{id} says so) unless a test pays it through
 * ApiStub.pay; the users of users.json hold reservations paid before the start. A paid reservation
 * becomes tickets in my performances and my tickets; tickets can be offered for resale, found by
 * number, cancelled and bought.
 */
package apistub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static apistub.ApiStub.data;
import static apistub.ApiStub.date;
import static apistub.ApiStub.o;

final class TicketingHandler {
    /** Unpaid reservations free their places after this time. */
    static final long RESERVATION_TIME = 30 * 60_000;

    static final class Reservation {
        int id, resale, payOption;
        String owner;
        double price;
        boolean paid;
        long created = System.currentTimeMillis();
        final List<BasketHandler.Place> places = new ArrayList<>();
    }

    static final class Ticket {
        BasketHandler.Place place;
        String owner, barcode;
        double price;
        int reservation;
    }

    static final class Resale {
        int id, seller;
        String number, state = "New", sellerEmail, iban, swift, moneyBack;
        boolean isPrivate;
        double price;
        long created = System.currentTimeMillis();
        final List<Ticket> tickets = new ArrayList<>();
    }

    private static final Map<Integer, Reservation> reservations = new LinkedHashMap<>();
    private static final List<Ticket> tickets = new ArrayList<>();
    private static final Map<Integer, Resale> resales = new LinkedHashMap<>();

    private TicketingHandler() {
    }

    /** Places held outside baskets: sold tickets and unpaid reservations still in time. */
    static List<BasketHandler.Place> held() {
        List<BasketHandler.Place> l = new ArrayList<>();
        for (Ticket t : tickets) l.add(t.place);
        for (Reservation r : reservations.values()) {
            if (!r.paid && r.resale == 0 && r.created > System.currentTimeMillis() - RESERVATION_TIME) l.addAll(r.places);
        }
        return l;
    }

    static int soldForEvent(int event) {
        int n = 0;
        for (Ticket t : tickets) if (data.perfs.get(t.place.perf).get("ID_Event").asInt() == event) n++;
        return n;
    }

    /** Pays a reservation (the gateway's part, for tests): its places become the owner's tickets. */
    static boolean pay(int id) {
        Reservation r = reservations.get(id);
        if (r == null || r.paid || (r.resale == 0 && r.created < System.currentTimeMillis() - RESERVATION_TIME)) return false;
        Resale resale = resales.get(r.resale);
        if (resale != null && !"Selected".equals(resale.state)) return false;
        r.paid = true;
        if (resale != null) {
            resale.state = "Done";
            for (Ticket t : resale.tickets) {
                t.owner = r.owner;
                t.barcode = barcode(t.place, id);
                t.reservation = id;
            }
            return true;
        }
        for (BasketHandler.Place p : r.places) {
            Ticket t = new Ticket();
            t.place = p;
            t.owner = r.owner;
            t.price = p.sold;
            t.barcode = barcode(p, id);
            t.reservation = id;
            tickets.add(t);
        }
        return true;
    }

    /** The users of users.json and the reservations they paid before the start. */
    static void seed(JsonNode users) {
        for (JsonNode u : users) {
            UserHandler.add(u.get("Email").asText(), u.get("Password").asText());
            for (JsonNode paid : u.path("PaidReservations")) {
                Reservation r = new Reservation();
                r.id = ApiStub.newId();
                r.owner = u.get("Email").asText();
                r.payOption = paid.get("PayOption").asInt();
                JsonNode perf = data.perfs.get(paid.get("Performance").asInt());
                int sector = paid.get("Sector").asInt();
                int category = Catalogue.byKey(perf.get("Sectors"), "ID", sector).get("PriceCategories").get(0).get("ID").asInt();
                BasketHandler.Basket bought = new BasketHandler.Basket();
                for (int i = 0; i < paid.get("Count").asInt(); i++) {
                    BasketHandler.Place p = BasketHandler.add(bought, perf, sector, category, 0);
                    p.sold = BasketHandler.price(p);
                    r.price += p.sold;
                }
                r.places.addAll(bought.items);
                reservations.put(r.id, r);
                pay(r.id);
            }
        }
    }

    private static String barcode(BasketHandler.Place p, int reservation) {
        return String.format("%06d%06d", p.id % 1000000, reservation % 1000000);
    }

    /** basket/BasketBuy and ticketing/resale/{nr}/buy: checks the order and makes a reservation → QuickbuyResponse. */
    static void buy(ApiStub.Call c, BasketHandler.Basket basket) {
        JsonNode body = c.json();
        Resale resale = basket == null ? byNumber(c.seg(2)) : null;
        List<BasketHandler.Place> places = new ArrayList<>();
        if (basket != null) places.addAll(basket.items);
        else if (resale != null && resale.state.equals("New")) for (Ticket t : resale.tickets) places.add(t.place);
        if (places.isEmpty()) {
            c.fail(basket != null ? "Basket_NoRecords" : "Reservation_NoRecords", null, null);
            return;
        }
        JsonNode perf = data.perfs.get(places.get(0).perf);
        UserHandler.User u = c.user();
        String email = u != null ? u.email : body.path("Email").asText("").trim().toLowerCase();
        if (resale != null && u == null) {
            c.status(401);
            return;
        }
        if (resale != null && resale.sellerEmail.equals(u.email)) {
            c.fail("Failed", null, null);
            return;
        }
        JsonNode pay = null, pickup = null;
        for (JsonNode p : data.refs(perf, "PayOptions", "ID")) if (p.get("ID").asInt() == body.path("ID_CardpayOption").asInt()) pay = p;
        for (JsonNode p : data.refs(perf, "PickupTypes", "ID")) if (p.get("ID").asInt() == body.path("PickupType").path("ID").asInt()) pickup = p;
        if (pay == null) {
            c.fail("Cardpay_PayOption_NoRecords", null, null);
            return;
        }
        if (pickup == null) {
            c.fail("PickupType_InvalidInput", null, null);
            return;
        }
        for (JsonNode key : perf.path("SpecialTerms")) {
            JsonNode term = null;
            for (JsonNode t : data.events.get("SpecialTerms")) if (t.get("Key").equals(key)) term = t;
            if (term.get("IsRequired").asBoolean() && !body.path("SpecialTermsAcceptElements").path(key.asText()).asBoolean()) {
                c.fail("Invalid_Input", null, null);
                return;
            }
        }
        if (!email.contains("@")) {
            c.fail("Invalid_Input", null, null);
            return;
        }
        if (basket != null) {
            Map<Integer, Integer> perPerf = new LinkedHashMap<>();
            for (BasketHandler.Place p : places) perPerf.merge(p.perf, 1, Integer::sum);
            for (Map.Entry<Integer, Integer> e : perPerf.entrySet()) {
                if (e.getValue() > data.perfs.get(e.getKey()).path("MaxTicketCountAllowed").asInt(10)) {
                    c.fail("Reservation_MaxSeats_Achieved", null, null);
                    return;
                }
            }
        }
        Reservation r = new Reservation();
        r.id = ApiStub.newId();
        r.owner = email;
        r.payOption = pay.get("ID").asInt();
        r.places.addAll(places);
        double base = 0, price = 0;
        if (resale != null) {
            r.resale = resale.id;
            resale.state = "Selected";
            base = resale.price;
            price = base + buyerFees(perf, resale.tickets);
        } else {
            for (BasketHandler.Place p : places) {
                p.sold = BasketHandler.price(p);
                base += BasketHandler.price(p);
                price += BasketHandler.price(p);
                for (BasketHandler.Service s : p.services) price += s.price;
            }
            basket.items.clear();
            basket.tmpReservation = 0;
            // Pay option and pickup fees fall on a basket; a resale's buy screen shows its price and resale fees alone.
            price += base * pay.path("ServiceChargePrice").asDouble() / 100 + pickup.path("PriceFee").asDouble() * (pickup.path("IsPriceFeePerItem").asBoolean() ? places.size() : 1);
        }
        r.price = Math.round(price * 100) / 100.0;
        reservations.put(r.id, r);
        String loc = data.localityOf(perf);
        c.ok(o("ID", r.id, "UrlToPay", c.root() + "pay/" + r.id, "Price", r.price, "Currency", data.locality(loc).get("Currency"),
                "ID_Reservations", new int[]{r.id}, "Locality", loc));
    }

    private static double buyerFees(JsonNode perf, List<Ticket> ts) {
        JsonNode rp = Catalogue.byKey(data.events.get("ResaleParams"), "id_RParams", perf.path("Resale").asInt());
        double fee = 0;
        for (Ticket t : ts) {
            if (rp.path("tp_k_k").asDouble() != 0 && rp.path("tp_k_p").asDouble() != 0) fee += rp.get("tp_k_k").asDouble() + t.price * rp.get("tp_k_p").asDouble() / 100;
            if (rp.path("o_k_k").asDouble() != 0 && rp.path("o_k_p").asDouble() != 0) fee += rp.get("o_k_k").asDouble() + t.price * rp.get("o_k_p").asDouble() / 100;
        }
        return fee;
    }

    /** A resale whose buyer did not pay in time is on offer again. */
    private static void expire() {
        for (Reservation r : reservations.values()) {
            Resale resale = resales.get(r.resale);
            if (resale != null && !r.paid && r.created < System.currentTimeMillis() - RESERVATION_TIME && resale.state.equals("Selected")) {
                resale.state = "New";
            }
        }
    }

    static void handle(ApiStub.Call c) {
        expire();
        if (c.seg(0).equals("pay")) {
            Reservation r = reservations.get(c.segInt(1));
            c.raw("text/html", r == null ? "<p>No such reservation.</p>"
                    : "<h1>Reservation " + r.id + "</h1><p>" + r.price + (r.paid ? ": paid.</p>"
                    : ": unpaid. The card payment gateway is not part of this API stand-in.</p>"));
            return;
        }
        String op = c.seg(1);
        if (op.equals("resale") && c.method.equals("GET")) {
            Resale r = byNumber(c.seg(2));
            if (r == null) c.fail("NoRecords", null, null);
            else c.ok(wrapper(c, r.tickets.get(0).place.perf, List.of(r), r.tickets, true));
            return;
        }
        if (op.equals("resale") && c.seg(3).equals("buy")) {
            buy(c, null);
            return;
        }
        UserHandler.User u = c.user();
        if (u == null) {
            c.status(401);
            return;
        }
        switch (op) {
            case "myperformances": {
                String loc = c.locality().get("Name").asText();
                Map<Integer, Integer> counts = new LinkedHashMap<>();
                for (Ticket t : tickets) if (t.owner.equals(u.email) && data.localityOf(data.perfs.get(t.place.perf)).equals(loc)) counts.merge(t.place.perf, 1, Integer::sum);
                List<ObjectNode> future = new ArrayList<>(), history = new ArrayList<>();
                counts.forEach((perf, n) -> {
                    JsonNode p = data.perfs.get(perf);
                    ObjectNode json = data.performance(p, c.root(), false).put("Count", n);
                    (data.end(p) > System.currentTimeMillis() ? future : history).add(json);
                });
                c.ok(o("Future", future, "History", history));
                return;
            }
            case "mytickets": {
                int perf = c.segInt(2);
                List<ObjectNode> mine = new ArrayList<>();
                for (Ticket t : tickets) if (t.owner.equals(u.email) && t.place.perf == perf) mine.add(myTicket(t));
                if (mine.isEmpty()) {
                    c.fail("NoRecords", null, null);
                    return;
                }
                ObjectNode p = data.performance(data.perfs.get(perf), c.root(), false);
                c.ok(List.of(o("Begin", p.get("Begin"), "End", p.get("End"), "DatetimeDescription", p.get("DatetimeDescription"),
                        "EventName", p.get("EventName"), "PerformanceId", perf, "Tickets", mine)));
                return;
            }
            case "myticketsresale": {
                int perf = c.segInt(2);
                if (!data.perfs.containsKey(perf) || !data.perfs.get(perf).has("Resale")) {
                    c.fail("NoRecords", null, null);
                    return;
                }
                List<Resale> mine = new ArrayList<>();
                for (Resale r : resales.values()) {
                    if (r.sellerEmail.equals(u.email) && r.tickets.get(0).place.perf == perf && !r.state.equals("Cancelled")) mine.add(r);
                }
                List<Ticket> free = new ArrayList<>();
                for (Ticket t : tickets) if (t.owner.equals(u.email) && t.place.perf == perf && resaleOf(t) == null) free.add(t);
                c.ok(wrapper(c, perf, mine, free, false));
                return;
            }
            case "resale":
                if (c.method.equals("POST")) createResale(c, u);
                else cancelResale(c, u);
                return;
            default:
                c.status(404);
        }
    }

    private static ObjectNode myTicket(Ticket t) {
        String[] label = label(t.place);
        JsonNode perf = data.perfs.get(t.place.perf);
        JsonNode d = t.place.discount == 0 ? null : Catalogue.byKey(perf.path("Discounts"), "ID_Discount", t.place.discount);
        String symbol = data.locality(data.localityOf(perf)).get("Currency").get("Symbol").asText();
        return o("Barcode", t.barcode, "BarcodeType", "qrcode", "CardpayNo", String.valueOf(t.reservation),
                "Discount", d != null ? d.get("Name").asText() : t.place.project != 0
                        ? data.section("PartnerProjects", "ID_Project", t.place.project).get("NameProject").asText() : "", "DiscountValue", (int) Math.round(BasketHandler.listPrice(t.place) - t.price),
                "FormattedPrice", String.format("%.2f %s", t.price, symbol), "Price", String.format("%.2f", t.price),
                "RowName", label[1], "SeatDescription", label[1].isEmpty() ? label[0] : label[0] + ", rad " + label[1] + ", miesto " + label[2],
                "SeatId", t.place.id, "SeatName", label[2], "SeatSide", "", "SectorName", label[0],
                "TurniketCheck", perf.path("TurniketCheck").asBoolean(), "OwnerInfo", List.of(o("Name", "E-mail", "Value", t.owner)));
    }

    /** Sector, row and seat names of a place (row and seat empty for N-seat places). */
    private static String[] label(BasketHandler.Place p) {
        JsonNode vs = data.venueSector(data.perfs.get(p.perf), p.sector);
        if (p.seat == 0) return new String[]{vs.get("Name").asText(), "", ""};
        return new String[]{vs.get("Name").asText(), vs.get("Rows").get(p.seat / 100 % 10 - 1).get("N").asText(), String.valueOf(p.seat % 100)};
    }

    private static ObjectNode ticketBase(Ticket t) {
        String[] label = label(t.place);
        return o("id_miesto_predstavenie", t.place.id, "Sektor", label[0], "rad", label[1], "sedadlo", label[2], "LP", "",
                "sedadlo_Popis", String.join(" ", label).trim(), "cena", t.price, "cardpay_VS", t.reservation);
    }

    private static Resale resaleOf(Ticket t) {
        for (Resale r : resales.values()) if (!r.state.equals("Cancelled") && r.tickets.contains(t) && !r.state.equals("Done")) return r;
        return null;
    }

    private static Resale byNumber(String number) {
        for (Resale r : resales.values()) if (r.number.equals(number) && !r.state.equals("Cancelled")) return r;
        return null;
    }

    /** TicketResaleWrapper: the performance's resale params, the resales, and tickets (free ones or those of the resale). */
    private static ObjectNode wrapper(ApiStub.Call c, int perfId, List<Resale> rs, List<Ticket> ts, boolean inResale) {
        JsonNode perf = data.perfs.get(perfId);
        ObjectNode p = data.performance(perf, c.root(), true);
        String loc = data.localityOf(perf);
        ObjectNode params = (ObjectNode) Catalogue.byKey(data.events.get("ResaleParams"), "id_RParams", perf.path("Resale").asInt()).deepCopy();
        params.put("datum_od", date(ApiStub.STARTED)).put("datum_do", p.get("Begin").asText()).put("Locality", loc)
                .put("CurrencyInternacional", p.get("Currency").get("Code").asText()).put("CurrencySymbol", p.get("Currency").get("Symbol").asText())
                .put("podujatie_TP", p.get("EventName").asText()).put("zaciatok", p.get("Begin").asText())
                .put("DatetimeDescription", p.get("DatetimeDescription").asText()).put("TurniketCheck", p.get("TurniketCheck").asBoolean());
        params.set("Venue", p.get("Venue"));
        params.set("PayOptions", p.get("PayOptions"));
        params.set("PickupTypes", p.get("PickupTypes"));
        params.set("SpecialTermsAcceptElements", p.get("SpecialTermsAcceptElements"));
        List<ObjectNode> resaleJson = new ArrayList<>(), ticketJson = new ArrayList<>();
        for (Resale r : rs) {
            List<ObjectNode> its = new ArrayList<>();
            for (Ticket t : r.tickets) {
                its.add(ticketBase(t).put("resalePlaceID", t.place.id).put("resalePlacePrice", (int) Math.round(r.price / r.tickets.size())));
            }
            resaleJson.add(o("resaleID", r.id, "resaleNr", r.number, "id_RStav", r.state, "resaleCreated", date(r.created),
                    "resaledByUser", r.seller, "moneyBackType", r.moneyBack, "moneyBackIBAN", r.iban, "moneyBackSWIFT", r.swift,
                    "isPrivate", r.isPrivate, "Tickets", its));
        }
        for (Ticket t : ts) {
            // Money goes back to the card only for a ticket paid by card (pay option "Card").
            ticketJson.add(inResale ? ticketBase(t) : ticketBase(t).put("vratkaCP", paidByCard(t)));
        }
        return o("PerformanceResaleParams", params, "Resales", resaleJson, "Tickets", ticketJson);
    }

    private static boolean paidByCard(Ticket t) {
        Reservation r = reservations.get(t.reservation);
        return r != null && r.resale == 0 && data.section("PayOptions", "ID", r.payOption).path("CardpayOptionViewForm").asText().equals("Card");
    }

    /** POST ticketing/resale with CreateResale → {Number}. */
    private static void createResale(ApiStub.Call c, UserHandler.User u) {
        JsonNode body = c.json();
        List<Ticket> chosen = new ArrayList<>();
        for (JsonNode id : body.path("zoznamMP")) {
            for (Ticket t : tickets) if (t.place.id == id.asInt() && t.owner.equals(u.email) && resaleOf(t) == null && !chosen.contains(t)) chosen.add(t);
        }
        if (chosen.isEmpty() || chosen.size() != body.path("zoznamMP").size()) {
            c.fail("Invalid_Input", null, null);
            return;
        }
        JsonNode perf = data.perfs.get(chosen.get(0).place.perf);
        JsonNode rp = Catalogue.byKey(data.events.get("ResaleParams"), "id_RParams", perf.path("Resale").asInt());
        double face = 0, price = body.path("cena_R").asDouble();
        for (Ticket t : chosen) face += t.price;
        String type = rp == null ? "" : rp.get("id_RTyp").asText();
        boolean priceOk = type.equals("AnyPrice") || (type.equals("SamePrice") && Math.abs(price - face) < 0.01)
                || (type.equals("SameOrLowerPrice") && price <= face + 0.01) || (type.equals("SameOrHigherPrice") && price >= face - 0.01);
        String moneyBack = body.path("moneyBackTyp").asText();
        boolean account = moneyBack.equals("Account");
        boolean cardOk = true;
        for (Ticket t : chosen) cardOk &= paidByCard(t);
        if (rp == null || rp.get("id_RParams").asInt() != body.path("id_RParams").asInt() || data.end(perf) < System.currentTimeMillis()
                || price <= 0 || !priceOk || !(account || moneyBack.equals("Card") && cardOk)
                || (account && body.path("moneyBackIBAN").asText("").trim().isEmpty())) {
            c.fail("Invalid_Input", null, null);
            return;
        }
        for (Ticket t : chosen) {
            if (t.place.perf != perf.get("ID").asInt()) {
                c.fail("Invalid_Input", null, null);
                return;
            }
        }
        Resale r = new Resale();
        r.id = ApiStub.newId();
        r.number = String.valueOf(100000 + r.id % 900000);
        r.seller = u.id;
        r.sellerEmail = u.email;
        r.price = price;
        r.moneyBack = moneyBack;
        r.iban = account ? body.path("moneyBackIBAN").asText() : null;
        r.swift = account ? body.path("moneyBackSWIFT").asText(null) : null;
        r.isPrivate = body.path("isPrivate").asBoolean();
        r.tickets.addAll(chosen);
        resales.put(r.id, r);
        c.ok(o("Number", r.number));
    }

    /** DELETE ticketing/resale/{resaleId}: the seller withdraws a resale nobody is buying. */
    private static void cancelResale(ApiStub.Call c, UserHandler.User u) {
        Resale r = resales.get(c.segInt(2));
        if (r == null || !r.sellerEmail.equals(u.email)) c.fail("NoRecords", null, null);
        else if (!r.state.equals("New")) c.fail("Failed", null, null);
        else {
            r.state = "Cancelled";
            c.ok("OK");
        }
    }
}
