/*
 * Stand-in for the app's API server: its catalogue (stubs/server/data/*.json, read from the working
 * directory) and the catalogue's requests: the two data syncs, events, performances, search, venue
 * layout, SVG map and photos, CMS pages, changes, the queue fronta.ashx, the geo-IP lookup, images.
 */
package apistub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import static apistub.ApiStub.arr;
import static apistub.ApiStub.date;
import static apistub.ApiStub.list;
import static apistub.ApiStub.o;

final class Catalogue {
    private final Path dir;
    final JsonNode cat, events, cms, users;
    final Map<Integer, JsonNode> venues = new LinkedHashMap<>(), eventsById = new LinkedHashMap<>(), perfs = new LinkedHashMap<>();
    /** Queue tickets: id → {performance, place, passed}; and who passed which performance's queue. */
    private final Map<Integer, int[]> queue = new HashMap<>();
    private final Map<String, Integer> admitted = new HashMap<>();

    Catalogue(Path dir) throws IOException {
        this.dir = dir;
        cat = read("catalogue.json");
        events = read("events.json");
        cms = read("cms.json");
        users = read("users.json");
        for (JsonNode v : read("venues.json").get("Venues")) venues.put(v.get("ID").asInt(), v);
        for (JsonNode e : events.get("Events")) eventsById.put(e.get("ID").asInt(), e);
        for (JsonNode p : events.get("Performances")) perfs.put(p.get("ID").asInt(), p);
    }

    private JsonNode read(String name) throws IOException {
        return ApiStub.JSON.readTree(dir.resolve(name).toFile());
    }

    // ---- lookups

    JsonNode locality(String param) {
        for (JsonNode l : cat.get("Localities")) {
            if (l.get("Name").asText().equalsIgnoreCase(param)) return l;
            for (JsonNode a : l.get("Aliases")) if (a.asText().equalsIgnoreCase(param)) return l;
        }
        return cat.get("Localities").get(0);
    }

    static JsonNode byKey(JsonNode array, String key, int id) {
        for (JsonNode n : array) if (n.path(key).asInt() == id) return n;
        return null;
    }

    JsonNode section(String name, String key, int id) {
        JsonNode s = events.get(name);
        return s == null ? byKey(cat.get(name), key, id) : byKey(s, key, id);
    }

    String localityOf(JsonNode perf) {
        return eventsById.get(perf.get("ID_Event").asInt()).get("Locality").asText();
    }

    JsonNode venueSector(JsonNode perf, int sectorId) {
        return byKey(venues.get(perf.get("Venue").asInt()).get("Sectors"), "ID", sectorId);
    }

    long begin(JsonNode perf) {
        return LocalDate.now().plusDays(perf.get("Day").asInt()).atTime(LocalTime.parse(perf.get("Time").asText()))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    long end(JsonNode perf) {
        return begin(perf) + (long) (perf.path("Hours").asDouble(2) * 3600_000);
    }

    /** Milliseconds until the sale starts, or 0 when it is open; the property apistub.saleStartsIn (for tests) moves a delayed start. */
    long untilSale(JsonNode perf) {
        long startsIn = perf.has("SaleStartsIn") ? Long.getLong("apistub.saleStartsIn", perf.get("SaleStartsIn").asLong()) : 0;
        return Math.max(0, ApiStub.STARTED + startsIn * 1000 - System.currentTimeMillis());
    }

    /** Price category of a seated place: the row's category index into the performance's sector. */
    JsonNode priceCategory(JsonNode perf, int sectorId, int categoryId) {
        JsonNode s = byKey(perf.get("Sectors"), "ID", sectorId);
        return s == null ? null : byKey(s.get("PriceCategories"), "ID", categoryId);
    }

    /** Every seat of a seated sector: {seat id, row index, seat number, price category id}. */
    List<int[]> seats(JsonNode perf, JsonNode perfSector) {
        List<int[]> seats = new ArrayList<>();
        JsonNode vs = venueSector(perf, perfSector.get("ID").asInt());
        List<JsonNode> rows = list(vs.get("Rows"));
        for (int r = 0; r < rows.size(); r++) {
            int cat = perfSector.get("PriceCategories").path(rows.get(r).path("Category").asInt()).path("ID").asInt();
            for (int s = 1; s <= rows.get(r).get("Seats").asInt(); s++) {
                seats.add(new int[]{vs.get("ID").asInt() * 1000 + (r + 1) * 100 + s, r, s, cat});
            }
        }
        return seats;
    }

    /** Free places of a price category (N-seat sectors share their capacity among categories). */
    int free(JsonNode perf, JsonNode perfSector, int categoryId) {
        int perfId = perf.get("ID").asInt(), sectorId = perfSector.get("ID").asInt();
        JsonNode vs = venueSector(perf, sectorId);
        if (vs.path("IsNSeat").asBoolean()) {
            return Math.max(0, vs.get("Capacity").asInt() - BasketHandler.takenInSector(perfId, sectorId));
        }
        int n = 0;
        for (int[] s : seats(perf, perfSector)) if (s[3] == categoryId && !BasketHandler.isTaken(perfId, s[0], null)) n++;
        return n;
    }

    // ---- JSON of entities

    ObjectNode city(int id) {
        return (ObjectNode) byKey(cat.get("Cities"), "ID", id).deepCopy();
    }

    ObjectNode venue(int id, String root) {
        ObjectNode v = (ObjectNode) venues.get(id).deepCopy();
        v.set("City", city(v.get("City").asInt()));
        v.put("IsUsed", true).put("WorkName", v.get("Name").asText()).put("Image", root + "image/venue/" + id + ".png")
                .put("ShowImage", v.path("ShowImage").asBoolean()).put("Description", v.get("Name").asText() + ", " + v.get("Address").asText());
        v.remove(List.of("Sectors", "Svg", "Photos"));
        return v;
    }

    ObjectNode category(int id, String locality) {
        for (JsonNode c : cat.get("Categories")) {
            if (c.get("ID").asInt() == id && c.get("Locality").asText().equals(locality)) return (ObjectNode) c.deepCopy();
        }
        return null;
    }

    ObjectNode event(int id, String root) {
        JsonNode e = eventsById.get(id);
        String loc = e.get("Locality").asText();
        ObjectNode c = category(e.get("Category").asInt(), loc);
        boolean active = false;
        for (JsonNode p : perfs.values()) active |= p.get("ID_Event").asInt() == id && end(p) > System.currentTimeMillis();
        return o("ID", id, "Name", e.get("Name"), "WorkName", e.get("Name"), "Description", e.get("Description"),
                "ImageUrl", root + "image/event/" + id + ".png", "ID_EventCategory", new int[]{c.get("ID").asInt()},
                "ID_Event_Out", e.get("ID_Event_Out"), "Category", c, "HasActivePerformances", active, "Locality", loc,
                "EventOut", o("ID_Out", e.get("ID_Event_Out"), "Name_Out", e.get("Name"), "Category", c, "ShowCalendar", e.path("ShowCalendar").asBoolean()),
                "TicketType", o("ID", 1, "Name", "Vstupenka", "NoteOnTicket", ""), "Vyzdvihnutie", 0);
    }

    String state(JsonNode perf) {
        if (untilSale(perf) > 0) return "WePrepare";
        if (end(perf) < System.currentTimeMillis()) return "EndSales";
        for (JsonNode s : perf.get("Sectors")) for (JsonNode pc : s.get("PriceCategories")) if (free(perf, s, pc.get("ID").asInt()) > 0) return "Normal";
        return "SoldOut";
    }

    /** A performance as the app binds it; full adds the sale details of quickpurchasedetail. */
    ObjectNode performance(JsonNode p, String root, boolean full) {
        int id = p.get("ID").asInt();
        JsonNode e = eventsById.get(p.get("ID_Event").asInt());
        String loc = e.get("Locality").asText();
        long begin = begin(p), end = end(p);
        String when = new SimpleDateFormat("d.M.yyyy HH:mm").format(begin);
        ObjectNode v = venue(p.get("Venue").asInt(), root);
        ObjectNode n = o("ID", id, "ID_Event", e.get("ID"), "ID_Event_Out", e.get("ID_Event_Out"), "EventName", e.get("Name"),
                "Event", event(e.get("ID").asInt(), root), "Begin", date(begin), "End", date(end), "VisibleTill", date(end),
                "DatetimeDescription", when, "FormattedDatetimeDescription", when, "Venue", v, "IdVenueOut", v.get("ID"),
                "City", v.get("City"), "Code", "P" + id, "Locality", loc, "ImageUrl", root + "image/event/" + e.get("ID") + ".png",
                "Currency", locality(loc).get("Currency"), "CurrentState", state(p), "OnlyWww", p.path("OnlyWww").asBoolean(), "HasQuickPurchase", true,
                "MaxTicketCountAllowed", p.path("MaxTicketCountAllowed").asInt(10), "TurniketCheck", p.path("TurniketCheck").asBoolean(),
                "ResaleAvailable", p.has("Resale"), "ShowHiddenSeats", true, "HidePerformanceDate", false,
                "HasDiscounts", p.has("Discounts") || p.has("PartnerProjects"));
        long wait = untilSale(p);
        if (wait > 0) n.put("StartSaleWWW", date(System.currentTimeMillis() + wait)).put("StartSaleCountdown", (int) ((wait + 999) / 1000));
        if (!full) return n;
        ArrayNode sectors = n.putArray("Sectors"), cats = n.putArray("PriceCategories");
        boolean allN = true;
        for (JsonNode s : p.get("Sectors")) {
            JsonNode vs = venueSector(p, s.get("ID").asInt());
            allN &= vs.path("IsNSeat").asBoolean();
            ArrayNode pcs = ApiStub.JSON.createArrayNode();
            for (JsonNode pc : s.get("PriceCategories")) {
                int free = free(p, s, pc.get("ID").asInt());
                ObjectNode c = ((ObjectNode) pc.deepCopy()).put("SeatsFreeCount", free).put("HasFreeSeats", free > 0);
                for (JsonNode ms : list(c.withArray("MandatoryServices"))) ((ObjectNode) ms).put("ID_Performance", id);
                pcs.add(c);
                cats.add(c);
            }
            sectors.add(o("ID", s.get("ID"), "Name", vs.get("Name"), "IsNSeat", vs.path("IsNSeat").asBoolean(),
                    "MapCoords", vs.path("MapCoords").asText(""), "PriceCategories", pcs));
        }
        List<String> types = new ArrayList<>();
        if (p.has("Discounts")) types.add("VisitorDiscount");
        if (p.has("PartnerProjects")) types.add("PartnerDiscount");
        n.put("IsNSeatVenue", allN).set("HasDiscountTypes", ApiStub.JSON.valueToTree(types));
        n.set("PayOptions", refs(p, "PayOptions", "ID"));
        n.set("PickupTypes", refs(p, "PickupTypes", "ID"));
        ArrayNode terms = n.putArray("SpecialTermsAcceptElements");
        for (JsonNode k : p.path("SpecialTerms")) for (JsonNode t : events.get("SpecialTerms")) if (t.get("Key").equals(k)) terms.add(t);
        return n;
    }

    ArrayNode refs(JsonNode perf, String name, String key) {
        ArrayNode a = ApiStub.JSON.createArrayNode();
        for (JsonNode id : perf.path(name)) a.add(section(name, key, id.asInt()));
        return a;
    }

    List<JsonNode> perfsOf(String locality) {
        List<JsonNode> l = new ArrayList<>();
        for (JsonNode p : perfs.values()) if (localityOf(p).equals(locality) && end(p) > System.currentTimeMillis()) l.add(p);
        return l;
    }

    // ---- requests

    void handle(ApiStub.Call c) throws IOException {
        String loc = c.locality().get("Name").asText(), root = c.root();
        switch (c.seg(0)) {
            case "sync": sync(c, loc, root); break;
            case "event": {
                JsonNode e = null;
                for (JsonNode x : eventsById.values()) if (x.get("ID_Event_Out").asInt() == c.segInt(1)) e = x;
                if (e == null) c.fail("Event_NoRecords", null, null);
                else c.ok(event(e.get("ID").asInt(), root));
                break;
            }
            case "performance": performanceRequest(c, loc, root); break;
            case "venue": venueRequest(c, root); break;
            case "cms": cmsRequest(c, loc); break;
            case "fronta.ashx": queueRequest(c); break;
            case "geoip": {
                // The caller's country is a setting here; one that is no locality is answered without a place.
                String country = System.getProperty("apistub.country", "sk");
                JsonNode l = locality(country);
                boolean known = l.get("Name").asText().equalsIgnoreCase(country) || l.get("Country").asText().equalsIgnoreCase(country);
                c.raw("application/json", (known ? o("country", o("code", l.get("Country"), "name", l.get("CountryName")),
                        "location", o("latitude", l.get("Latitude"), "longitude", l.get("Longitude")), "ip", "127.0.0.1")
                        : o("country", o("code", country.toUpperCase()), "location", o("latitude", 0, "longitude", 0), "ip", "127.0.0.1")).toString());
                break;
            }
            case "image": image(c); break;
            default: c.status(404);
        }
    }

    /** sync/events → DXGridData, sync/categories → EventCategory[] of the locality. */
    private void sync(ApiStub.Call c, String loc, String root) {
        List<JsonNode> categories = new ArrayList<>();
        for (JsonNode x : cat.get("Categories")) if (x.get("Locality").asText().equals(loc)) categories.add(x);
        if (c.seg(1).equals("categories")) {
            c.ok(arr(categories));
            return;
        }
        if (!c.seg(1).equals("events")) {
            c.status(404);
            return;
        }
        List<JsonNode> regions = new ArrayList<>(), districts = new ArrayList<>(), cities = new ArrayList<>();
        for (JsonNode r : cat.get("Regions")) if (r.get("Locality").asText().equals(loc)) regions.add(r);
        for (JsonNode d : cat.get("Districts")) for (JsonNode r : regions) if (d.get("ID_Region").equals(r.get("ID"))) districts.add(d);
        for (JsonNode x : cat.get("Cities")) for (JsonNode d : districts) if (x.get("ID_District").equals(d.get("ID"))) cities.add(x);
        List<JsonNode> ps = new ArrayList<>(), fresh = new ArrayList<>(), evs = new ArrayList<>(), outs = new ArrayList<>(),
                vs = new ArrayList<>(), discounts = new ArrayList<>();
        TreeSet<Integer> eventIds = new TreeSet<>(), venueIds = new TreeSet<>();
        for (JsonNode p : perfsOf(loc)) {
            ObjectNode n = performance(p, root, false);
            n.remove(List.of("Venue", "Event"));
            ps.add(n);
            if (p.path("New").asBoolean()) fresh.add(o("ID", p.get("ID")));
            eventIds.add(p.get("ID_Event").asInt());
            venueIds.add(p.get("Venue").asInt());
            for (JsonNode d : p.path("Discounts")) {
                discounts.add(o("ID_Performance", p.get("ID"), "PerformanceInfo", n.get("EventName").asText() + ", " + n.get("DatetimeDescription").asText(),
                        "Name", d.get("Name"), "Begin", n.get("Begin")));
            }
        }
        for (int id : eventIds) {
            ObjectNode e = event(id, root);
            evs.add(e);
            outs.add(o("ID_Out", e.get("ID_Event_Out")));
        }
        for (int id : venueIds) vs.add(venue(id, root));
        // Top events: the most tickets sold first.
        List<ObjectNode> top = new ArrayList<>();
        for (JsonNode e : evs) top.add(o("ID_Event", e.get("ID_Event_Out"), "Sold", TicketingHandler.soldForEvent(e.get("ID").asInt())));
        top.sort(Comparator.comparingInt((ObjectNode t) -> -t.get("Sold").asInt()));
        String modified = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ApiStub.STARTED);
        ObjectNode grid = ApiStub.JSON.createObjectNode();
        Object[] sections = {"Region", regions, "District", districts, "City", cities, "EventCategory", categories, "Event", evs,
                "EventOut", outs, "Venue", vs, "Performance", ps, "PerformancesNew", fresh, "TopData", top, "Discounts", discounts};
        for (int i = 0; i < sections.length; i += 2) {
            grid.set((String) sections[i], o("Modified", modified, "Data", sections[i + 1]));
        }
        c.ok(grid);
    }

    private void performanceRequest(ApiStub.Call c, String loc, String root) {
        switch (c.seg(1)) {
            case "quickpurchasedetail": {
                JsonNode p = perfs.get(c.segInt(2));
                if (p == null) {
                    c.fail("NoRecords", null, null);
                    return;
                }
                ObjectNode n = performance(p, root, true);
                // After the sale start a queue stands before the sale until this client has passed it.
                if (p.has("Queue") && untilSale(p) == 0 && !admitted.containsKey(client(c) + "/" + p.get("ID"))) {
                    int ticket = ApiStub.newId();
                    queue.put(ticket, new int[]{p.get("ID").asInt(), p.get("Queue").asInt(), 0});
                    ticketOwner.put(ticket, client(c));
                    n.put("FrontId", ticket);
                    c.fail("Performance_FrontActive", n, null);
                    return;
                }
                c.ok(n);
                return;
            }
            case "quickpurchaseout": {
                List<JsonNode> ps = new ArrayList<>();
                String out = c.q("id_event_out"), day = c.q("dayOnlyDate");
                for (JsonNode p : perfs.values()) {
                    JsonNode e = eventsById.get(p.get("ID_Event").asInt());
                    if (end(p) < System.currentTimeMillis()) continue;
                    if (out != null ? !e.get("ID_Event_Out").asText().equals(out) : !e.get("Locality").asText().equals(loc)) continue;
                    if (day != null && !day.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(begin(p)))) continue;
                    ps.add(p);
                }
                ps.sort(Comparator.comparingLong(this::begin));
                if (c.seg(2).equals("calendar")) {
                    TreeSet<Long> days = new TreeSet<>();
                    for (JsonNode p : ps) days.add(LocalDate.now().plusDays(p.get("Day").asInt()).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
                    List<String> dates = new ArrayList<>();
                    for (long d : days) dates.add(date(d));
                    c.ok(dates);
                    return;
                }
                List<JsonNode> out2 = new ArrayList<>();
                for (JsonNode p : ps) out2.add(performance(p, root, !"true".equals(c.q("minimal"))));
                c.ok(arr(out2));
                return;
            }
            case "search": {
                String text = ApiStub.text(c.q("text")).trim();
                int page = Math.max(1, parse(c.q("page"), 1)), per = Math.max(1, parse(c.q("recordsPerPage"), 15));
                List<JsonNode> found = new ArrayList<>();
                for (JsonNode e : eventsById.values()) {
                    if (!e.get("Locality").asText().equals(loc)) continue;
                    List<JsonNode> ps = new ArrayList<>();
                    boolean match = ApiStub.text(e.get("Name").asText() + " " + e.get("Description").asText()).contains(text);
                    for (JsonNode p : perfsOf(loc)) {
                        if (p.get("ID_Event").equals(e.get("ID"))) {
                            JsonNode v = venues.get(p.get("Venue").asInt());
                            match |= ApiStub.text(v.get("Name").asText() + " " + city(v.get("City").asInt()).get("Name").asText()).contains(text);
                            ps.add(performance(p, root, false));
                        }
                    }
                    if (match && !ps.isEmpty() && !text.isEmpty()) found.add(event(e.get("ID").asInt(), root).set("Performances", arr(ps)));
                }
                if (found.isEmpty()) {
                    c.fail("NoRecords", null, null);
                    return;
                }
                List<JsonNode> pageItems = found.subList(Math.min(found.size(), (page - 1) * per), Math.min(found.size(), page * per));
                c.ok(o("Pages", (found.size() + per - 1) / per, "Records", found.size(), "Object", arr(pageItems)));
                return;
            }
            default: c.status(404);
        }
    }

    private void venueRequest(ApiStub.Call c, String root) throws IOException {
        JsonNode v = venues.get(c.segInt(2));
        if (v == null) {
            c.fail("NoRecords", null, null);
            return;
        }
        switch (c.seg(1)) {
            case "SimpleVenue": {
                JsonNode p = perfs.get(c.segInt(3));
                if (p == null || p.get("Venue").asInt() != v.get("ID").asInt()) {
                    c.fail("NoRecords", null, null);
                    return;
                }
                String me = BasketHandler.key(c, false);
                List<JsonNode> sectors = new ArrayList<>();
                for (JsonNode s : p.get("Sectors")) {
                    if (venueSector(p, s.get("ID").asInt()).path("IsNSeat").asBoolean()) continue;
                    Map<Integer, Map<Integer, ObjectNode>> rowsByCat = new LinkedHashMap<>();
                    JsonNode rows = venueSector(p, s.get("ID").asInt()).get("Rows");
                    for (int[] seat : seats(p, s)) {
                        JsonNode row = rows.get(seat[1]);
                        ObjectNode r = rowsByCat.computeIfAbsent(seat[3], k -> new LinkedHashMap<>()).computeIfAbsent(seat[1],
                                k -> o("N", row.get("N"), "X", row.get("X").asInt() - 20, "Y", row.get("Y"), "Seats", new ArrayList<>()));
                        r.withArray("Seats").add(o("Id", seat[0], "N", String.valueOf(seat[2]), "X", row.get("X").asInt() + (seat[2] - 1) * 20,
                                "Y", row.get("Y"), "Na", true, "Ok", BasketHandler.isTaken(p.get("ID").asInt(), seat[0], me) ? 0 : 1));
                    }
                    List<JsonNode> cats = new ArrayList<>();
                    rowsByCat.forEach((cid, rs) -> cats.add(o("Id", cid, "Rows", rs.values())));
                    sectors.add(o("Id", s.get("ID"), "PriceCategories", cats));
                }
                c.ok(arr(sectors));
                return;
            }
            case "VenueSvgData":
                if (!v.has("Svg")) c.status(404);
                else c.raw("image/svg+xml", new String(Files.readAllBytes(dir.resolve(v.get("Svg").asText())), StandardCharsets.UTF_8));
                return;
            case "VenueSvgPhoto": {
                List<JsonNode> sets = new ArrayList<>();
                v.path("Photos").fields().forEachRemaining(f -> {
                    List<JsonNode> items = new ArrayList<>();
                    for (JsonNode name : f.getValue()) items.add(o("Name", name));
                    sets.add(o("Set", f.getKey(), "Items", items));
                });
                c.ok(o("BaseUrl", root + "image/venue/" + v.get("ID") + "/", "Sets", sets));
                return;
            }
            default: c.status(404);
        }
    }

    private void cmsRequest(ApiStub.Call c, String loc) {
        if (c.seg(1).equals("ChangesCancellations")) {
            List<JsonNode> items = new ArrayList<>();
            for (JsonNode ch : cms.get("Changes")) if (ch.get("ID_EventOut").asText().equals(c.q("id_eventOut"))) items.add(ch);
            if (items.isEmpty()) c.fail("NoRecords", null, null);
            else c.ok(o("Object", items, "Pages", 1, "Records", items.size()));
            return;
        }
        for (JsonNode page : cms.get("Pages")) {
            boolean named = page.get("Alias").asText().equalsIgnoreCase(c.seg(1)) || page.get("ID").asText().equals(c.seg(1));
            if (named && (page.get("Locality").asText().equals(loc) || page.get("ID").asText().equals(c.seg(1)))) {
                c.ok(o("ID", page.get("ID"), "ID_Category", 1, "Title", page.get("Title"), "Abstract", page.get("Abstract"),
                        "Body", page.get("Body"), "Published", page.get("Published")));
                return;
            }
        }
        c.fail("NoRecords", null, null);
    }

    private final Map<Integer, String> ticketOwner = new HashMap<>();

    /** Who asks: the logged-in user, else the calling address (the queue has no other key). */
    private static String client(ApiStub.Call c) {
        UserHandler.User u = c.user();
        return u != null ? u.email : c.ex.getRemoteAddress().getAddress().getHostAddress();
    }

    /**
     * fronta.ashx?typ=3&idp=&id= answers "false <seconds>" while waiting and "true 1" once passed (the
     * head of the queue; "true 0" is the answer to leaving, typ=4). Each poll moves the ticket one place ahead.
     */
    private void queueRequest(ApiStub.Call c) {
        int ticket = parse(c.q("id"), 0);
        int[] t = queue.get(ticket);
        if (t == null || t[0] != parse(c.q("idp"), -1)) {
            c.raw("text/plain", "null");
            return;
        }
        if ("4".equals(c.q("typ"))) {
            queue.remove(ticket);
            c.raw("text/plain", "true 0");
            return;
        }
        t[1] = Math.max(0, t[1] - 1);
        if (t[1] == 0) admitted.put(ticketOwner.get(ticket) + "/" + t[0], ticket);
        c.raw("text/plain", t[1] == 0 ? "true 1" : "false " + t[1] * 20);
    }

    /** Placeholder pictures for event, venue and photo URLs: one solid colour per name. */
    private void image(ApiStub.Call c) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(Color.getHSBColor((c.ex.getRequestURI().getPath().hashCode() & 255) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, 64, 48);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        c.ex.getResponseHeaders().set("Content-Type", "image/png");
        c.ex.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = c.ex.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
