/*
 * Stand-in for the app's API server: the basket family (basket/...). One basket per logged-in user or
 * per pseudo-user guid; places are seats or N-seat places held until the basket expires (18 minutes
 * after a place was added), with visitor discounts, partner codes, mandatory and optional services.
 */
package apistub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static apistub.ApiStub.data;
import static apistub.ApiStub.o;

final class BasketHandler {
    static final long EXPIRY = 18 * 60_000;

    static final class Service {
        int id, svc, kat;
        String name;
        double price;
        boolean optional;
    }

    /** A held place: in a basket, in an unpaid reservation, or sold as a ticket. */
    static final class Place {
        int id, perf, sector, category, seat, discount, project;
        String code;
        /** The price paid, fixed when the place is reserved. */
        double sold;
        long added = System.currentTimeMillis();
        final List<Service> services = new ArrayList<>();
    }

    static final class Basket {
        String guid;
        int tmpReservation;
        final List<Place> items = new ArrayList<>();
    }

    private static final Map<String, Basket> baskets = new HashMap<>();

    private BasketHandler() {
    }

    /** The basket key: the user's e-mail when logged in, else the pseudo-user guid (a new one when create). */
    static String key(ApiStub.Call c, boolean create) {
        UserHandler.User u = c.user();
        if (u != null) return u.email;
        String guid = c.q("pseudoUserGuid");
        return guid != null && !guid.isEmpty() ? guid : create ? UUID.randomUUID().toString() : null;
    }

    static Basket basket(String key) {
        Basket b = baskets.computeIfAbsent(key, k -> new Basket());
        if (b.guid == null && !key.contains("@")) b.guid = key;
        return b;
    }

    /** Moves a guest basket into the user's basket on login. */
    static void merge(String guid, String email) {
        Basket guest = guid == null ? null : baskets.remove(guid);
        if (guest != null) basket(email).items.addAll(guest.items);
    }

    /** Frees places of expired baskets. */
    private static void expire() {
        for (Basket b : baskets.values()) b.items.removeIf(p -> p.added < System.currentTimeMillis() - EXPIRY);
    }

    private static List<Place> held(String exceptKey) {
        expire();
        List<Place> all = new ArrayList<>(TicketingHandler.held());
        baskets.forEach((k, b) -> {
            if (!k.equals(exceptKey)) all.addAll(b.items);
        });
        return all;
    }

    static boolean isTaken(int perf, int seat, String exceptKey) {
        for (Place p : held(exceptKey)) if (p.perf == perf && p.seat == seat) return true;
        return false;
    }

    static int takenInSector(int perf, int sector) {
        int n = 0;
        for (Place p : held(null)) if (p.perf == perf && p.sector == sector) n++;
        return n;
    }

    static double listPrice(Place p) {
        JsonNode pc = data.priceCategory(data.perfs.get(p.perf), p.sector, p.category);
        return pc == null ? 0 : pc.get("Price").asDouble();
    }

    /** The ticket price after the visitor or partner discount. */
    static double price(Place p) {
        double price = listPrice(p);
        JsonNode d = discount(p.perf, p.discount);
        if (d != null) price = price * (100 - d.path("Percentage").asDouble()) / 100 - d.path("Sum").asDouble();
        if (p.project != 0) price = price * (100 - partnerPercent(p)) / 100;
        return Math.max(0, Math.round(price * 100) / 100.0);
    }

    private static JsonNode discount(int perf, int id) {
        return id == 0 ? null : Catalogue.byKey(data.perfs.get(perf).path("Discounts"), "ID_Discount", id);
    }

    /** The partner project's percent tier reached by the number of places using the same code. */
    private static double partnerPercent(Place place) {
        JsonNode pr = data.section("PartnerProjects", "ID_Project", place.project);
        int count = 0;
        for (Place p : held(null)) if (p.project == place.project && place.code.equals(p.code)) count++;
        double percent = 0;
        for (int i = 0; i < pr.get("Percents").size(); i++) {
            if (count >= pr.get("MinimumNumberOfSeats").get(i).asInt()) percent = pr.get("Percents").get(i).asDouble();
        }
        return percent;
    }

    static ObjectNode item(Place p) {
        List<ObjectNode> services = new ArrayList<>(), optional = new ArrayList<>();
        for (Service s : p.services) {
            services.add(o("ID_Sedadlo_Kat_Sluzba", s.kat, "ID_miesto", s.id, "ID_Predstavenie", p.perf, "Cena", s.price,
                    "id_miesto_javisko", p.seat, "IsOptional", s.optional, "ServiceName", s.name));
        }
        for (JsonNode s : data.refs(data.perfs.get(p.perf), "OptionalServices", "ID_Predstavenie_Sluzba")) {
            optional.add(((ObjectNode) s.deepCopy()).put("Available", serviceLeft(p, s)).without("Stock"));
        }
        return o("ID_Miesto", p.id, "ID_Miesto_Javisko", p.seat, "ID_Predstavenie", p.perf, "ID_Sector", p.sector,
                "ID_Price_Kategory", p.category, "ID_Discount", p.discount, "ID_PZ_Discount", p.project, "Cena", price(p),
                "listPrice", listPrice(p), "ManipulationFee", 0, "ID_Miesto_sluzba", 0,
                "SecondsElapsed", (int) ((System.currentTimeMillis() - p.added) / 1000), "OptionalServices", optional,
                "Services", services, "SeasonTickets", new ArrayList<>());
    }

    /** How many more of an optional service a place may take: up to MaxAvailable per place, within the Stock of the performance. */
    private static int serviceLeft(Place place, JsonNode service) {
        int used = 0, mine = 0, id = service.get("ID_Predstavenie_Sluzba").asInt();
        for (Place p : held(null)) {
            for (Service s : p.services) {
                if (p.perf == place.perf && s.optional && s.svc == id) {
                    used++;
                    if (p == place) mine++;
                }
            }
        }
        return Math.max(0, Math.min(service.get("MaxAvailable").asInt() - mine, service.get("Stock").asInt() - used));
    }

    static ObjectNode json(Basket b) {
        List<ObjectNode> items = new ArrayList<>(), discounts = new ArrayList<>(), partners = new ArrayList<>();
        double price = 0, base = 0;
        List<Integer> perfs = new ArrayList<>();
        for (Place p : b.items) {
            items.add(item(p));
            base += price(p);
            price += price(p);
            for (Service s : p.services) price += s.price;
            if (!perfs.contains(p.perf)) perfs.add(p.perf);
        }
        for (int perf : perfs) {
            for (JsonNode d : data.perfs.get(perf).path("Discounts")) {
                discounts.add(o("ID_Discount", d.get("ID_Discount"), "ID_Performance", perf, "ID_Price_Kategory", d.get("PriceCategory"),
                        "Name", d.get("Name"), "Percentage", d.path("Percentage").asInt(), "Sum", d.path("Sum").asDouble()));
            }
            for (JsonNode pr : data.refs(data.perfs.get(perf), "PartnerProjects", "ID_Project")) {
                partners.add((ObjectNode) ((ObjectNode) pr.deepCopy()).without("Codes"));
            }
        }
        return o("UserGuid", b.guid, "Count", b.items.size(), "Price", price, "ServiceFeeBase", base, "Items", items,
                "Discounts", discounts, "PZDiscount", partners);
    }

    private static Place find(Basket b, int id) {
        for (Place p : b.items) if (p.id == id) return p;
        return null;
    }

    static Place add(Basket b, JsonNode perf, int sector, int category, int seat) {
        Place p = new Place();
        p.id = ApiStub.newId();
        p.perf = perf.get("ID").asInt();
        p.sector = sector;
        p.category = category;
        p.seat = seat;
        for (JsonNode ms : data.priceCategory(perf, sector, category).path("MandatoryServices")) {
            Service s = new Service();
            s.id = ApiStub.newId();
            s.name = ms.get("ServiceName").asText();
            s.price = ms.get("ServicePrice").asDouble();
            p.services.add(s);
        }
        b.items.add(p);
        return p;
    }

    private static int max(JsonNode perf) {
        return perf.path("MaxTicketCountAllowed").asInt(10);
    }

    private static int inPerf(Basket b, int perf) {
        int n = 0;
        for (Place p : b.items) if (p.perf == perf) n++;
        return n;
    }

    static void handle(ApiStub.Call c) {
        expire();
        String key = key(c, true);
        Basket b = basket(key);
        String op = c.seg(1);
        JsonNode perf = data.perfs.get(c.segInt(2));
        switch (op) {
            case "EmptyBasket":
                b.items.clear();
                b.tmpReservation = 0;
                c.ok(o("Succeeded", true, "Basket", json(b)));
                return;
            case "SelectSeats": {
                JsonNode sector = perf == null ? null : Catalogue.byKey(perf.get("Sectors"), "ID", c.segInt(3));
                int category = c.segInt(4), count = c.segInt(5);
                if (sector == null || data.priceCategory(perf, sector.get("ID").asInt(), category) == null || data.untilSale(perf) > 0) {
                    c.fail("Seat_QuickAdd_InvalidInput", null, null);
                    return;
                }
                // The basket is emptied first, and kept as it was when the new places can't be had.
                List<Place> before = new ArrayList<>(b.items);
                if ("true".equals(c.q("emptyBasket"))) b.items.clear();
                String refused = count < 1 || data.free(perf, sector, category) < count ? "Seat_QuickAdd_InvalidCount"
                        : inPerf(b, perf.get("ID").asInt()) + count > max(perf) ? "Reservation_MaxSeats_Achieved" : null;
                if (refused != null) {
                    b.items.clear();
                    b.items.addAll(before);
                    c.fail(refused, null, null);
                    return;
                }
                int sectorId = sector.get("ID").asInt();
                if (data.venueSector(perf, sectorId).path("IsNSeat").asBoolean()) {
                    for (int i = 0; i < count; i++) add(b, perf, sectorId, category, 0);
                } else {
                    for (int seat : bestSeats(perf, sector, category, count, key)) add(b, perf, sectorId, category, seat);
                }
                c.ok(o("Succeeded", true, "Basket", json(b)));
                return;
            }
            case "AddSeats": {
                int seat = c.segInt(3);
                int[] found = null;
                JsonNode sector = null;
                for (JsonNode s : perf == null ? ApiStub.JSON.createArrayNode() : perf.get("Sectors")) {
                    if (data.venueSector(perf, s.get("ID").asInt()).path("IsNSeat").asBoolean()) continue;
                    for (int[] x : data.seats(perf, s)) if (x[0] == seat) {
                        found = x;
                        sector = s;
                    }
                }
                if (found == null || data.untilSale(perf) > 0 || isTaken(perf.get("ID").asInt(), seat, null)) {
                    c.fail("Seat_Add_NotAll", null, null);
                } else if (inPerf(b, perf.get("ID").asInt()) >= max(perf)) {
                    c.fail("Reservation_MaxSeats_Achieved", null, null);
                } else {
                    add(b, perf, sector.get("ID").asInt(), found[3], seat);
                    c.ok(o("Succeeded", true, "Basket", json(b)));
                }
                return;
            }
            case "SetNSeats": {
                int count = c.segInt(3), sectorId = c.segInt(4);
                JsonNode sector = perf == null ? null : Catalogue.byKey(perf.get("Sectors"), "ID", sectorId);
                if (sector == null || count < 0 || !data.venueSector(perf, sectorId).path("IsNSeat").asBoolean() || data.untilSale(perf) > 0) {
                    c.fail("Seat_Set_NotChange", null, null);
                    return;
                }
                int perfId = perf.get("ID").asInt(), have = 0;
                for (Place p : b.items) if (p.perf == perfId && p.sector == sectorId) have++;
                int category = sector.get("PriceCategories").get(0).get("ID").asInt();
                if (count > have && data.free(perf, sector, category) < count - have) {
                    c.fail("Seat_Set_NotChange", null, null);
                    return;
                }
                if (inPerf(b, perfId) - have + count > max(perf)) {
                    c.fail("Reservation_MaxSeats_Achieved", null, null);
                    return;
                }
                for (int i = have; i < count; i++) add(b, perf, sectorId, category, 0);
                for (Iterator<Place> it = b.items.iterator(); it.hasNext() && have > count; ) {
                    Place p = it.next();
                    if (p.perf == perfId && p.sector == sectorId) {
                        it.remove();
                        have--;
                    }
                }
                c.ok(o("Change", true, "Basket", json(b)));
                return;
            }
            case "RemoveSeats": {
                int id = c.segInt(2);
                boolean removed = b.items.removeIf(p -> p.id == id);
                for (Place p : b.items) removed |= p.services.removeIf(s -> s.id == id && s.optional);
                if (removed) c.ok(o("Succeeded", true, "Basket", json(b)));
                else c.fail("Seat_Del_NotAll", null, null);
                return;
            }
            case "SetDiscount": {
                Place p = find(b, c.segInt(2));
                JsonNode d = p == null ? null : discount(p.perf, c.segInt(3));
                if (d == null || d.get("PriceCategory").asInt() != p.category || p.project != 0) {
                    c.fail("Seat_Discount_NotSet", null, null);
                    return;
                }
                p.discount = d.get("ID_Discount").asInt();
                c.ok(o("Succeeded", true, "Basket", json(b)));
                return;
            }
            case "RemoveDiscount": {
                Place p = find(b, c.segInt(2));
                if (p == null) {
                    c.fail("Seat_Discount_NotSet", null, null);
                    return;
                }
                p.discount = 0;
                c.ok(o("Succeeded", true, "Basket", json(b)));
                return;
            }
            case "SetOptionalService": {
                Place p = find(b, c.segInt(2));
                JsonNode s = null;
                if (p != null) {
                    for (JsonNode x : data.refs(data.perfs.get(p.perf), "OptionalServices", "ID_Predstavenie_Sluzba")) {
                        if (x.get("ID_Predstavenie_Sluzba").asInt() == c.segInt(3) && x.get("ID_Sedadlo_Kat_Sluzba").asInt() == c.segInt(4)
                                && x.get("ID_Sektor_Sluzba").asInt() == c.segInt(5)) s = x;
                    }
                }
                if (s == null || serviceLeft(p, s) < 1) {
                    c.fail("Invalid_Input", null, null);
                    return;
                }
                Service svc = new Service();
                svc.id = ApiStub.newId();
                svc.svc = s.get("ID_Predstavenie_Sluzba").asInt();
                svc.kat = s.get("ID_Sedadlo_Kat_Sluzba").asInt();
                svc.name = s.get("ServiceName").asText();
                svc.price = s.get("Cena").asDouble();
                svc.optional = true;
                p.services.add(svc);
                c.ok(o("Succeeded", true, "Basket", json(b)));
                return;
            }
            case "SetPartnerDiscount":
                setPartnerDiscount(c, b);
                return;
            case "BasketBuy":
                TicketingHandler.buy(c, b);
                return;
            default:
                partnerCard(c, b);
        }
    }

    /** Seats of one category for a quick pick: a run side by side in one row when there is one. */
    private static List<Integer> bestSeats(JsonNode perf, JsonNode sector, int category, int count, String key) {
        List<Integer> free = new ArrayList<>(), run = new ArrayList<>();
        int row = -1;
        for (int[] s : data.seats(perf, sector)) {
            if (s[3] != category) continue;
            boolean taken = isTaken(perf.get("ID").asInt(), s[0], null);
            if (!taken) free.add(s[0]);
            if (taken || s[1] != row) run.clear();
            row = s[1];
            if (!taken) run.add(s[0]);
            if (run.size() == count) return run;
        }
        return free.subList(0, count);
    }

    /** The partner project of the basket's performances (or any performance) with this id. */
    private static JsonNode project(Basket b, int id) {
        for (JsonNode perf : data.perfs.values()) {
            boolean inBasket = b.items.isEmpty();
            for (Place p : b.items) inBasket |= p.perf == perf.get("ID").asInt();
            for (JsonNode pid : perf.path("PartnerProjects")) if (inBasket && pid.asInt() == id) return data.section("PartnerProjects", "ID_Project", id);
        }
        return null;
    }

    /** Places still allowed for a partner code (0 for an unknown code). */
    private static int codeLeft(JsonNode project, String code, Basket b) {
        int allowed = project == null ? 0 : project.path("Codes").path(code).asInt();
        for (Place p : held(null)) if (!b.items.contains(p) && p.project == project.get("ID_Project").asInt() && code.equals(p.code)) allowed--;
        return Math.max(0, allowed);
    }

    /** basket/{ProjectLink}/{ID_Project}/{code} → PartnerCard. */
    private static void partnerCard(ApiStub.Call c, Basket b) {
        JsonNode pr = project(b, c.segInt(2));
        if (pr == null || !pr.get("ProjectLink").asText().equals(c.seg(1))) {
            c.status(404);
            return;
        }
        String code = c.seg(3);
        int left = codeLeft(pr, code, b);
        List<ObjectNode> seats = new ArrayList<>();
        Map<String, Object> min = new HashMap<>(), count = new HashMap<>(), messages = new HashMap<>();
        int perf = b.items.isEmpty() ? 0 : b.items.get(0).perf;
        for (Place p : b.items) if (p.perf == perf) seats.add(item(p));
        min.put(String.valueOf(perf), pr.get("MinimumNumberOfSeats").get(0).asInt());
        count.put(String.valueOf(perf), Math.min(left, pr.get("NumberOfSeats").asInt()));
        String message = left > 0 ? "Kód je platný" : "Neplatný alebo vyčerpaný kód";
        messages.put(String.valueOf(perf), message);
        c.ok(o("ID_Project", pr.get("ID_Project"), "Record", code, "Verified", left > 0, "Performance_count", 1, "Seat_count", left,
                "Message", message, "Seats", seats, "MinPocetMiest", min, "PocetMiest", count, "performancesMessages", messages));
    }

    /** basket/SetPartnerDiscount/{ID_Project}/{code}/{place ids, any separator} → PartnerDiscountResponse. */
    private static void setPartnerDiscount(ApiStub.Call c, Basket b) {
        JsonNode pr = project(b, c.segInt(2));
        String code = c.seg(3);
        List<Place> places = new ArrayList<>();
        for (String id : c.seg(4).split("[^0-9]+")) {
            Place p = id.isEmpty() ? null : find(b, Integer.parseInt(id));
            if (p != null) places.add(p);
        }
        int left = pr == null ? 0 : codeLeft(pr, code, b);
        if (pr == null || places.isEmpty() || places.size() > left || places.size() < pr.get("MinimumNumberOfSeats").get(0).asInt()) {
            c.fail("Invalid_Input", null, pr == null || left == 0 ? "Neplatný alebo vyčerpaný kód" : "Kód platí pre " + left + " miest");
            return;
        }
        for (Place p : b.items) {
            if (places.contains(p)) {
                p.project = pr.get("ID_Project").asInt();
                p.code = code;
                p.discount = 0;
            } else if (p.project == pr.get("ID_Project").asInt()) {
                p.project = 0;
                p.code = null;
            }
        }
        if (b.tmpReservation == 0) b.tmpReservation = ApiStub.newId();
        c.ok(o("Basket", json(b), "PZtmpIDRezervacia", b.tmpReservation));
    }
}
