/*
 * Keeps one process-wide basket and seat map for a single performance, reached only through static
 * methods that create or replace a hidden instance. LoadBuilder gathers the performance, venue
 * layout and an initial basket response. load resets the manager and runs LoadTask, which builds
 * seat, sector and price-category indexes on a worker thread, publishes them on the main thread
 * and then calls the LoadCallback. Request builders produce Request objects for the basket
 * endpoints with shared query parameters. Responses passed back to applyResponse become a new
 * Basket, which restarts the expiry countdown and reaches the weakly held listeners.
 */
package app.basket;

import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import app.purchase.core.PurchaseLibrary;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PriceCategory;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.android.purchase.entities.Ticketing.Currency;
import sk.quavania.android.purchase.entities.Ticketing.QuickbuyResponse;
import sk.quavania.android.purchase.entities.basket.Discount;
import sk.quavania.android.purchase.entities.basket.OptionalService;
import sk.quavania.android.purchase.entities.basket.PartnerDiscount;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.AddSeatResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.PartnerDiscountResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.RemoveBasketResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.SetNSeatsResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutPriceCategory;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutRow;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutSeat;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutSector;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutSpecialPoint;
import sk.quavania.android.purchase.entities.basket.Seat;
import sk.quavania.android.purchase.entities.basket.TicketService;
import sk.quavania.library.Locality;
import sk.quavania.library.PortalLibrary;
import sk.quavania.library.connection.Request;
import sk.quavania.library.utils.AppConfig;
import sk.quavania.library.utils.DateFormatUtils;

/**
 * Singleton managujúci košík a rezervačné hodiny
 */

public final class BasketManager {
    /**
     * Endpoint templates; each {name} token is filled by String.replace in the matching request
     * builder, and a token that no builder replaces stays in the URL literally.
     */
    private static final String EMPTY_BASKET_URL = AppConfig.BASE_URL + "basket/EmptyBasket";
    private static final String SET_DISCOUNT_URL = AppConfig.BASE_URL + "basket/SetDiscount/{idSeatPerformance}/{idDiscount}";
    private static final String REMOVE_DISCOUNT_URL = AppConfig.BASE_URL + "basket/RemoveDiscount/{idSeatPerformance}";
    private static final String SET_OPTIONAL_SERVICE_URL = AppConfig.BASE_URL + "basket/SetOptionalService/{id_miesto}/{id_predstavenie_sluzba}/{id_kategoria_sluzba}/{id_sektor_sluzba}";
    private static final String REMOVE_SEATS_BY_SEAT_PERFORMANCE_URL = AppConfig.BASE_URL + "basket/RemoveSeats/{IdSeatPerformance}";
    private static final String SIMPLE_VENUE_URL = AppConfig.BASE_URL + "venue/SimpleVenue/{IdVenue}/{IdPerformance}";
    /**
     * Unlike the other templates this one already carries a query string, so emptyBasket=true is
     * sent with every select-seats request.
     */
    private static final String SELECT_SEATS_URL = AppConfig.BASE_URL + "basket/SelectSeats/{IdPerformance}/{IdSector}/{IdPriceCategory}/{count}?emptyBasket=true";
    private static final String ADD_SEATS_URL = AppConfig.BASE_URL + "basket/AddSeats/{IdPerformance}/{IdSeat}";
    private static final String SET_N_SEATS_URL = AppConfig.BASE_URL + "basket/SetNSeats/{IdPerformance}/{count}/{IdSector}";
    private static final String REMOVE_SEATS_URL = AppConfig.BASE_URL + "basket/RemoveSeats/{IdSeat}";
    private static final String SET_PARTNER_DISCOUNT_URL = AppConfig.BASE_URL + "basket/SetPartnerDiscount/{id_projekt}/{zaznam}/{zoznam_miest}";
    private static final String BASKET_BUY_URL = AppConfig.BASE_URL + "basket/BasketBuy";

    /**
     * quick is the default set by the constructor; in this file the mode is only stored by setMode
     * and returned by getMode.
     */
    public enum BasketMode {quick, normal}

    /**
     * Static, so it outlives reset; reset cancels it, but the reference is only cleared by
     * startExpiryTimer or by the timer's own callbacks.
     */
    static CountDownTimer countDownTimer;
    private BasketMode mode;
    /**
     * Seats marked locally by addSeatRequest and unmarked by removeSeatRequest before the server
     * answers; applyBasket does not rebuild this list from the returned basket.
     */
    private ArrayList<Seat> selectedSeats = new ArrayList<>();
    private static BasketManager instance;
    /**
     * loaded turns true only in LoadTask.onPostExecute; hasForeignSeat turns true when applyBasket
     * meets an item of another performance and is cleared only when reset discards the instance.
     */
    private boolean loaded, hasForeignSeat;
    private BasketManager() {
        mode = BasketMode.quick;
    }


    /**
     * Listeners are held through WeakReference, so registering does not keep them alive; every
     * notify loop skips null and cleared references, and the remove methods prune them.
     */
    ArrayList<WeakReference<BasketChangeListener>> basketListeners = new ArrayList<>();
    ArrayList<WeakReference<CountdownListener>> timerListeners = new ArrayList<>();
    /**
     * Only one error listener at a time; setErrorListener replaces it and reset drops it.
     */
    WeakReference<ErrorListener> errorListener;
    Locality locality;
    Performance performance;
    ArrayList<Seat> seats;
    SparseArray<Seat> seatsById;
    HashMap<Sector, ArrayList<Seat>> seatsBySector;
    SparseArray<PriceCategory> priceCategoriesById;
    HashMap<Seat, PriceCategory> priceCategoryBySeat;
    SparseArray<Sector> sectorsById;
    /**
     * Maps each seat id to the array of its whole row; all seats of a row share the same array
     * object.
     */
    SparseArray<Seat[]> seatArraysById;
    HashMap<Seat, Sector> sectorBySeat;
    HashMap<String, Sector> sectorsByName;
    Event event;
    /**
     * Sector, then price category, then the list of rows, where each row is a Seat array in layout
     * order; seatArraysOf reads this.
     */
    HashMap<Sector, HashMap<PriceCategory, ArrayList<Seat[]>>> seatArraysBySectorAndCategory;
    /**
     * One point per row, built from the row's x, y and name.
     */
    HashMap<Sector, ArrayList<VenueLayoutSpecialPoint>> specialPointsBySector;
    Basket basket;

    /**
     * These static lookups read maps that stay null on a fresh instance until a load publishes
     * them, so they need a finished load (after LoadCallback.onLoaded); an unknown seat or id
     * yields null.
     */
    public static PriceCategory priceCategoryOf(Seat seat) {
        return getInstance().priceCategoryBySeat.get(seat);
    }

    /**
     * Resolves the seat's sector and price category, then returns every row sharing both, e.g. all
     * rows of that category in that sector, not only the seat's own row.
     */
    public static ArrayList<Seat[]> seatArraysOf(Seat seat) {
        Sector sector = getInstance().sectorBySeat.get(seat);
        PriceCategory priceCategory = getInstance().priceCategoryBySeat.get(seat);
        HashMap<PriceCategory, ArrayList<Seat[]>> map = getInstance().seatArraysBySectorAndCategory.get(sector);
        return map.get(priceCategory);
    }

    public static Seat seatById(int id) {
        return getInstance().seatsById.get(id);
    }

    public static BasketMode getMode() {
        return getInstance().mode;
    }

    public static ArrayList<Seat> getSeats() {
        return getInstance().seats;
    }

    public static ArrayList<Seat> seatsOf(Sector sector) {
        return getInstance().seatsBySector.get(sector);
    }

    public static Sector sectorById(int id) {
        return getInstance().sectorsById.get(id);
    }

    public static Sector sectorByName(String name) {
        return getInstance().sectorsByName.get(name);
    }

    public static Sector sectorOf(Seat seat) {
        return getInstance().sectorBySeat.get(seat);
    }

    /**
     * Returns the live list, so callers see the optimistic changes made by addSeatRequest and
     * removeSeatRequest.
     */
    public static ArrayList<Seat> getSelectedSeats() {
        return getInstance().selectedSeats;
    }

    public static ArrayList<VenueLayoutSpecialPoint> specialPointsOf(Sector sector) {
        return getInstance().specialPointsBySector.get(sector);
    }

    public static HashMap<Sector, ArrayList<VenueLayoutSpecialPoint>> getSpecialPointsBySector() {
        return getInstance().specialPointsBySector;
    }

    /**
     * reset discards the current instance, and getInstance then creates a fresh one to own the
     * task, so starting a load cancels the countdown and drops all registered listeners.
     */
    private static void load(final LoadBuilder builder, LoadCallback callback) {
        reset(); // automaticky vytvori novu vnutornu instanciu.
        // LoadTask is an inner class and needs an enclosing instance, yet onPostExecute writes its
        // results through getInstance rather than through this enclosing object.
        LoadTask loadTask = getInstance().new LoadTask(builder, callback);
        loadTask.execute();
    }

    /**
     * Builds every index in its own fields on a worker thread, then copies them into the manager
     * in onPostExecute on the main thread, so the manager's fields are assigned only once the maps
     * are complete.
     */
    private class LoadTask extends AsyncTask<Void,Void,Void> {
        Locality locality;
        Event event;
        Performance performance;
        /**
         * These fields shadow the manager's fields of the same names and stay private to this load
         * until onPostExecute hands them over.
         */
        SparseArray<PriceCategory> priceCategoriesById = new SparseArray<>();
        HashMap<Seat, PriceCategory> priceCategoryBySeat = new HashMap<>();
        SparseArray<Sector> sectorsById = new SparseArray<>();
        ArrayList<Seat> seatList = new ArrayList<>();
        SparseArray<Seat> seatsById = new SparseArray<>();
        HashMap<Sector, ArrayList<Seat>> seatsBySector = new HashMap<>();
        HashMap<Seat,Sector> sectorBySeat = new HashMap<>();
        HashMap<String,Sector> sectorsByName = new HashMap<>();
        /**
         * Holds the same sector-by-id entries as sectorsById; buildIndexes uses it for most
         * lookups and sectorsById only for the seatsBySector key, which is the same Sector object.
         */
        SparseArray<Sector> sectorsById2 = new SparseArray<>();
        SparseArray<Seat[]> seatArraysById = new SparseArray<>();
        HashMap<Sector,HashMap<PriceCategory,ArrayList<Seat[]>>> seatArraysBySectorAndCategory = new HashMap<>();
        HashMap<Sector,ArrayList<VenueLayoutSpecialPoint>> specialPointsBySector = new HashMap<>();
        RemoveBasketResponse removeBasketResponse;
        Basket basket;
        VenueLayoutSector[] venueLayoutSectors;
        LoadCallback callback;

        public LoadTask(LoadBuilder builder, LoadCallback callback){
            this.locality = builder.locality;
            this.event = builder.event;
            this.performance = builder.performance;
            this.venueLayoutSectors = builder.venueLayoutSectors;
            this.removeBasketResponse = builder.removeBasketResponse;
            this.callback = callback;
        }
        /**
         * Walks sector, price category, row and seat of the venue layout and creates one Seat per
         * layout seat, registering it in every index at once. Sectors, categories and rows whose
         * child list is null are skipped, and a null layout leaves all seat indexes empty. Sectors
         * and price categories are resolved through maps filled in doInBackground, so this must
         * run after that loop.
         */
        private void buildIndexes() {
            if(venueLayoutSectors == null)
                return;
            for(VenueLayoutSector venueLayoutSector : venueLayoutSectors) {
                ArrayList<Seat> sectorSeatList = new ArrayList<>();
                if(venueLayoutSector.priceCategories == null) continue;
                // A layout sector id the performance does not list yields null, and the HashMaps
                // then file this sector's data under a null key.
                Sector sector = sectorsById2.get(venueLayoutSector.id);
                ArrayList<VenueLayoutSpecialPoint> sectorSpecialPoints = new ArrayList<>();
                HashMap<PriceCategory,ArrayList<Seat[]>> row = new HashMap<>();
                // The map is registered before it is filled, so a sector whose categories all lack
                // rows still appears with an empty map.
                seatArraysBySectorAndCategory.put(sector,row);
                for (VenueLayoutPriceCategory category : venueLayoutSector.priceCategories) {
                    if(category.rows == null) continue;
                    PriceCategory priceCategory = priceCategoriesById.get(category.id);
                    ArrayList<Seat[]> seatArrays = new ArrayList<>();
                    row.put(priceCategory,seatArrays);
                    for (VenueLayoutRow r : category.rows) {
                        if(r.seats == null) continue;
                        // Sized from the layout row and filled in order by i, e.g. a row of 12
                        // seats fills indexes 0 to 11 in the order the layout lists them.
                        Seat[] seatRow = new Seat[r.seats.size()];
                        seatArrays.add(seatRow);
                        int i = 0;
                        for (VenueLayoutSeat seat : r.seats) {
                            // The seat colour comes from its price category; a category id missing
                            // from the performance passes null to parseColor.
                            int color = DateFormatUtils.parseColor(priceCategory!=null?priceCategory.getColor():null);
                            Seat seat2 = new Seat(seat.getId(),seat.getX(),seat.getY(),r.getName(),seat.getName(),color,seat.isAvailable());
                            seat2.setAvailable(seat.isAvailable());
                            seatList.add(seat2);
                            seatsById.put(seat2.getId(),seat2);
                            sectorSeatList.add(seat2);
                            sectorBySeat.put(seat2,sector);
                            priceCategoryBySeat.put(seat2,priceCategory);
                            // Every seat of the row maps to the same array object, so a change to
                            // one slot is visible through any seat of that row.
                            seatArraysById.put(seat2.getId(),seatRow);
                            seatRow[i++] = seat2;
                        }
                        // Added once per row after its seats, so a sector gets as many special
                        // points as it has rows with a non-null seat list.
                        sectorSpecialPoints.add(new VenueLayoutSpecialPoint(r.getX(),r.getY(),r.getName()));
                    }
                }
                // Only sectors with a non-null price category list reach here, so other sectors
                // get no seatsBySector or specialPointsBySector entry and seatsOf returns null for
                // them.
                seatsBySector.put(sectorsById.get(venueLayoutSector.id),sectorSeatList);
                specialPointsBySector.put(sector,sectorSpecialPoints);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Requires the builder to have set a performance. Sectors are indexed by id and name,
            // and price categories by id across all sectors, so a category id or sector name
            // repeated later overwrites the earlier entry.
            for(Sector sector : performance.getSectors()) {
                sectorsById.put(sector.getID(),sector);
                for(PriceCategory pc : sector.getPriceCategories())
                    priceCategoriesById.put(pc.getID(), pc);
                sectorsByName.put(sector.getName(),sector);
                sectorsById2.put(sector.getID(),sector);
            }
            buildIndexes();
            // The starting basket is mapped from the builder's response with null as the
            // previous-basket argument, which applyResponse otherwise fills with the current
            // basket.
            basket = BasketResponseMapper.fromRemoveBasketResponse(removeBasketResponse,null);
            // The first listed pay option becomes the default; an empty or missing list leaves the
            // basket's pay option as mapped.
            if (performance.getPayOptions()!=null && performance.getPayOptions().size()>0)
                basket.setPayOption(performance.getPayOptions().get(0));
            return null;
        }

        /**
         * Runs on the main thread. Its reset replaces the instance again, so listeners added
         * between load and this point are dropped and must be registered after onLoaded. The
         * countdown is not started here, only by a later applyResponse.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            reset();
            BasketManager.getInstance().locality = locality;
            BasketManager.getInstance().event = event;
            BasketManager.getInstance().performance = performance;
            BasketManager.getInstance().seats = seatList;
            BasketManager.getInstance().seatsById = seatsById;
            BasketManager.getInstance().seatsBySector = seatsBySector;
            BasketManager.getInstance().priceCategoriesById = priceCategoriesById;
            BasketManager.getInstance().priceCategoryBySeat = priceCategoryBySeat;
            BasketManager.getInstance().sectorsById = sectorsById;
            BasketManager.getInstance().sectorBySeat = sectorBySeat;
            BasketManager.getInstance().sectorsByName = sectorsByName;
            BasketManager.getInstance().seatArraysById = seatArraysById;
            BasketManager.getInstance().seatArraysBySectorAndCategory = seatArraysBySectorAndCategory;
            BasketManager.getInstance().specialPointsBySector = specialPointsBySector;
            BasketManager.getInstance().basket = basket;
            // isReady also checks this flag, so it reports false for the whole load.
            BasketManager.getInstance().loaded = true;
            if(callback != null) callback.onLoaded();
        }
    }

    /**
     * Plain holder for load inputs; each with-method returns the same builder for chaining, and
     * unset values stay null, except that performance must be set because doInBackground reads its
     * sectors.
     */
    public static class LoadBuilder {
        Locality locality;
        Event event;
        Performance performance;
        VenueLayoutSector[] venueLayoutSectors;
        RemoveBasketResponse removeBasketResponse;
        public void load(LoadCallback callback) {
            BasketManager.load(this,callback);
        }
        public LoadBuilder withEvent(Event event) {
            this.event = event;
            return this;
        }
        public LoadBuilder withPerformance(Performance performance) {
            this.performance = performance;
            return this;
        }
        public LoadBuilder withRemoveBasketResponse(RemoveBasketResponse response) {
            removeBasketResponse = response;
            return this;
        }
        public LoadBuilder withLocality(Locality locality) {
            this.locality = locality;
            return this;
        }
        public LoadBuilder withVenueLayoutSectors(VenueLayoutSector[] venueLayoutSectors) {
            this.venueLayoutSectors = venueLayoutSectors;
            return this;
        }

    }




    /**
     * Restarts the reservation countdown from the current basket's expiry date, so a basket must
     * be present. With no expiry date it stops any running timer, and only when one was running it
     * sends timer listeners a null time with 0 seconds. Otherwise any running timer is cancelled
     * and replaced by a new one ticking every 250 ms.
     */
    private static void startExpiryTimer() {
        Date expiryDate = BasketManager.getInstance().getBasket().getExpiryDate();
        if (expiryDate == null) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
                for(WeakReference<CountdownListener> l : getInstance().timerListeners)
                    if (l!=null&&l.get()!=null)
                        l.get().onTimerUpdate(null,0);
            }
            countDownTimer = null;
        } else {
            if(countDownTimer != null ) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // Each tick recomputes the time left from the current basket's expiry date, so the
            // reported value follows whichever basket is current at that moment.
            countDownTimer = new CountDownTimer(expiryDate.getTime(), 250) {
                @Override
                public void onFinish() {
                    // On expiry the timer listeners get a null time and 0 seconds, the basket is
                    // flagged reserved, which isBasketExpired reads as expired, and the error
                    // listener receives the expired type.
                    countDownTimer = null;
                    for(WeakReference<CountdownListener> l : getInstance().timerListeners)
                        if (l!=null&&l.get()!=null)
                            l.get().onTimerUpdate(null,0);
                    BasketManager.getInstance().getBasket().setReserved(true);
                    if(getInstance().errorListener != null && getInstance().errorListener.get() != null)
                        getInstance().errorListener.get().onError(ErrorListener.ErrorType.expired);

                }
                @Override
                public void onTick(long millisUntilFinished) {
                    // A current basket without an expiry date stops the countdown, telling only
                    // the timer listeners (null and 0) and not the error listener.
                    if( BasketManager.getInstance().getBasket().getExpiryDate() == null) {
                        cancel();
                        countDownTimer = null;
                        for(WeakReference<CountdownListener> l : getInstance().timerListeners)
                            if (l!=null&&l.get()!=null)
                                l.get().onTimerUpdate(null,0);

                    }
                    else {
                        // The remaining milliseconds are wrapped in a Date and reduced to whole
                        // seconds by integer division, e.g. 90,800 ms left reports 90 seconds.
                        Date millis = new Date(BasketManager.getInstance().getBasket().getExpiryDate().getTime() - System.currentTimeMillis());
                        for (WeakReference<CountdownListener> l : getInstance().timerListeners)
                            if (l != null && l.get() != null)
                                l.get().onTimerUpdate(millis, (int) (millis.getTime() / 1000));
                        // With under one second left the timer stops itself and finishes at once,
                        // e.g. 800 ms left reports 0 seconds and then runs onFinish.
                        if(millis.getTime()<1000) {
                            cancel();
                            onFinish();
                        }
                    }
                }
            };
            countDownTimer.start();
        }
    }


    /**
     * Without a basket nothing counts as expired; after the countdown finishes this returns true
     * for that basket.
     */
    public static boolean isBasketExpired() {
        if(getInstance().basket == null) return false;
        return getInstance().basket.isReserved();
    }

    /**
     * Ready means a load has finished, no seat from another performance was seen and the basket
     * has not expired.
     */
    public static boolean isReady() {
        return hasForeignSeat() == false && isBasketExpired() == false && getInstance().loaded == true;
    }

    public static boolean hasForeignSeat() {
        return getInstance().hasForeignSeat;
    }

    /**
     * Passes the current basket, which is null before any load.
     */
    public static void notifyBasketListeners() {
        for(WeakReference<BasketChangeListener> l : getInstance().basketListeners)
            if(l!= null && l.get() != null)
                l.get().onBasketChanged(getInstance().basket);
    }

    /**
     * Adds the query parameters every basket request shares: locality from the loaded data or else
     * the library default, the basket's pseudo user GUID only when nobody is logged in, and the
     * front id only when it is not 0.
     */
    private static void addCommonParams(Request request) {
        String localityS = getInstance().locality==null?PurchaseLibrary.getInstance().getLocality().getServerParam():getInstance().locality.getServerParam();
        request.appendQuery("locality",localityS);
        if(!PortalLibrary.getInstance().isLoggedIn() &&  getInstance().basket != null && getInstance().basket.getUserGuid()!= null)
            request.appendQuery("pseudoUserGuid",getInstance().basket.getUserGuid());
        if(PurchaseLibrary.getInstance().getFrontId()!=0)
            request.appendQuery("frontid",String.valueOf(PurchaseLibrary.getInstance().getFrontId()));
    }



    /**
     * Removes every entry that is null, cleared or refers to l by identity, so repeated
     * registrations of l all go; removeBasketListener applies the same rules to basket listeners.
     */
    public static void removeTimerListener(CountdownListener l) {
        Iterator<WeakReference<CountdownListener>> it = getInstance().timerListeners.iterator();
        while(it.hasNext()) {
            WeakReference<CountdownListener> n = it.next();
            if(n == null) it.remove();
            else if(n.get() == null) it.remove();
            else if(n.get()==l) it.remove();
        }
    }

    public static void removeBasketListener(BasketChangeListener l) {
        Iterator<WeakReference<BasketChangeListener>> it = getInstance().basketListeners.iterator();
        while(it.hasNext()) {
            WeakReference<BasketChangeListener> n = it.next();
            if(n == null) it.remove();
            else if(n.get() == null) it.remove();
            else if(n.get()==l) it.remove();
        }
    }

    /**
     * Rejects the whole basket when any item belongs to another performance: hasForeignSeat is
     * set, the error listener is told, and the current basket, countdown and listeners stay as
     * they were. Otherwise the basket replaces the current one, the countdown restarts from its
     * expiry date and basket listeners are notified.
     */
    private static void applyBasket(Basket basket) {
        for(BasketSeatItem item : basket.getItems()) {
            int performanceId = item.getIdPerformance();
            // Needs a loaded performance; the loop stops at the first foreign item, so the error
            // listener is called at most once per basket.
            if(performanceId != getPerformance().getID()) {
                getInstance().hasForeignSeat = true;
                if(getInstance().errorListener != null && getInstance().errorListener.get() != null) {
                    getInstance().errorListener.get().onError(ErrorListener.ErrorType.seatFromDifferentPerformance);
                }
                return;
            }
        }
        getInstance().basket = basket;
        startExpiryTimer();
        notifyBasketListeners();
    }

    public static void setErrorListener(ErrorListener l) {
        getInstance().errorListener = new WeakReference<ErrorListener>(l);
    }

    public static void setMode(BasketMode mode) {
        getInstance().mode = mode;
    }

    /**
     * Maps each supported response type onto the current basket and applies it. Any other type,
     * such as the VenueLayoutSector array from venueRequest, throws IllegalArgumentException, and
     * a null response throws NullPointerException from getClass.
     */
    public static void applyResponse(Object response) {
        if(response instanceof RemoveBasketResponse) {
            applyBasket(BasketResponseMapper.fromRemoveBasketResponse((RemoveBasketResponse)response,getBasket()));
        }
        else if(response instanceof AddSeatResponse) {
            applyBasket(BasketResponseMapper.fromAddSeatResponse((AddSeatResponse)response,getBasket()));
        }
        else if(response instanceof SetNSeatsResponse) {
            applyBasket(BasketResponseMapper.fromSetNSeatsResponse((SetNSeatsResponse)response,getBasket()));
        }
        else if(response instanceof PartnerDiscountResponse) {
            applyBasket(BasketResponseMapper.fromPartnerDiscountResponse((PartnerDiscountResponse)response,getBasket()));
        }
        else {
            throw new IllegalArgumentException("Unsupported class: "+response.getClass().getName());
        }
    }

    /**
     * Updates availability of already indexed seats from a fresh layout such as a venueRequest
     * result, and needs a loaded basket. Seats not in the index are skipped, and so are seats the
     * current basket holds, so the user's own seats keep their state.
     */
    public static void markAvailability(VenueLayoutSector[] sectors) {
        for(VenueLayoutSector sector : sectors) {
            if(sector.priceCategories == null) continue;
            for(VenueLayoutPriceCategory category : sector.priceCategories) {
                if(category.rows == null) continue;
                for(VenueLayoutRow row : category.rows) {
                    if(row.seats == null) continue;
                    for(VenueLayoutSeat seat : row.seats) {
                        Seat seat2 = seatById(seat.getId());
                        // miesta, ktoré sú už v košíku, sa neprepisujú
                        if(seat2 == null || ( getBasket().findItemBySeat(seat2) !=null&&getBasket().findItemBySeat(seat2).getSeatId() == seat2.getId()) )
                            continue;
                        seat2.setAvailable(seat.isAvailable());
                    }
                }
            }
        }
    }

    /**
     * Each call adds a new entry, so the same listener added twice is notified twice.
     */
    public static void addTimerListener(CountdownListener l) {
        getInstance().timerListeners.add(new WeakReference<CountdownListener>(l));
    }
    public static void addBasketListener(BasketChangeListener l) {
        getInstance().basketListeners.add(new WeakReference<BasketChangeListener>(l));

    }
    /**
     * getInstance first makes sure there is an instance to clear. The timer is cancelled, every
     * listener is dropped and the instance is discarded, so the next static call starts from an
     * empty manager in quick mode with null indexes.
     */
    public static void reset() {
        getInstance();
        if(countDownTimer != null) countDownTimer.cancel();
        instance.basketListeners.clear();
        instance.timerListeners.clear();
        instance.errorListener = null;
        instance = null;

    }

    /**
     * userGuid is handed to Request as its path rather than placed in the URL template.
     */
    public static Request quickBuyRequest(String userGuid, int code) {
        Request request = new Request(BASKET_BUY_URL, QuickbuyResponse.class);
        request.setPath(userGuid);
        request.setCode(code);
        request.setMethod(2);
        addCommonParams(request);
        return request;
    }




    /**
     * numberMissing fills the count segment; needs a loaded performance.
     */
    public static Request setNSeatsRequest(Sector sector, int numberMissing, int code) {
        String url = SET_N_SEATS_URL.replace("{IdPerformance}", String.valueOf(getInstance().performance.getID()))
                .replace("{count}", String.valueOf(numberMissing))
                .replace("{IdSector}",String.valueOf(sector.getID()));
        Request r = new Request(url, SetNSeatsResponse.class);
        addCommonParams(r);
        r.setCode(code);
        return r;
    }

    /**
     * Marks the seat selected and adds it to selectedSeats as soon as the request is built, before
     * any answer arrives; building the request twice adds the seat twice.
     */
    public static Request addSeatRequest(Seat seat, int code) {
        String url = ADD_SEATS_URL.replace("{IdPerformance}", String.valueOf(getInstance().performance.getID()))
                .replace("{IdSeat}",String.valueOf(seat.getId()));
        // optimistic add
        getInstance().selectedSeats.add(seat);
        seat.setSelected(true);
        Request r = new Request(url, AddSeatResponse.class);
        addCommonParams(r);
        r.setCode(code);
        return r;

    }

    public static Request emptyBasketRequest(int code) {
        Request request = new Request(EMPTY_BASKET_URL,RemoveBasketResponse.class);
        addCommonParams(request);
        request.setCode(code);
        return request;
    }

    /**
     * Venue id and performance id fill the template; the response type is the VenueLayoutSector
     * array that LoadBuilder and markAvailability accept.
     */
    public static Request venueRequest(int performanceId, int venueId, int code) {
        String url = SIMPLE_VENUE_URL;
        url = url.replace("{IdVenue}",String.valueOf(venueId));
        url = url.replace("{IdPerformance}",String.valueOf(performanceId));
        Request request = new Request(url,VenueLayoutSector[].class);
        addCommonParams(request);
        request.setCode(code);
        return request;
    }

    public static Request performanceVenueRequest(Performance performance, int code) {
        return venueRequest(performance.getID(), performance.getVenue().getID(), code);
    }
    /**
     * Built on the queue base URL instead of the basket templates and without addCommonParams; the
     * {locality} replacement only changes the URL when QUEUE_URL contains that token.
     */
    public static Request queueRequest(Performance performance, int code) {
        String url = AppConfig.QUEUE_URL + "?typ=4&idp={performanceId}&id={userQueueId}";
        url = url.replace("{locality}",PurchaseLibrary.getInstance().getLocality().getServerParam());
        url = url.replace("{performanceId}", String.valueOf(performance.getID()));
        url = url.replace("{userQueueId}",String.valueOf(performance.getQueueId()));
        Request queueRequest = new Request(url,true);
        queueRequest.setCode(code);
        queueRequest.setNoRetry(true);
        return queueRequest;

    }





    /**
     * The URL uses the item's place id while the local seat is looked up by its seat id; that seat
     * is deselected and removed from selectedSeats before the request is sent, and
     * ArrayList.remove drops only its first occurrence.
     */
    public static Request removeSeatRequest(BasketSeatItem item, int code) {
        String url = REMOVE_SEATS_URL.replace("{IdSeat}",String.valueOf(item.getIdPlace()));
        // optimistically remove
        Seat xseat = getInstance().seatsById.get(item.getSeatId());
        if(xseat != null) {
            xseat.setSelected(false);
            getInstance().selectedSeats.remove(xseat);
        }

        Request r = new Request(url, AddSeatResponse.class);
        addCommonParams(r);
        r.setCode(code);
        return r;
    }

    /**
     * Addresses the item by its place id and expects an AddSeatResponse, like the other basket
     * edits, so applyResponse treats the answer the same way.
     */
    public static Request removeDiscountRequest(BasketSeatItem item, int code) {
        String url = REMOVE_DISCOUNT_URL.replace("{idSeatPerformance}",String.valueOf(item.getIdPlace()));
        Request r = new Request(url, AddSeatResponse.class);
        addCommonParams(r);
        r.setCode(code);
        return r;
    }

    /**
     * Removes a ticket service by the seat id it carries, through the RemoveSeats endpoint that
     * takes a seat-performance id.
     */
    public static Request removeTicketServiceRequest(TicketService service, int code) {
        String url = REMOVE_SEATS_BY_SEAT_PERFORMANCE_URL.replace("{IdSeatPerformance}",String.valueOf(service.getIdSeat()));
        Request r = new Request(url, AddSeatResponse.class);
        addCommonParams(r);
        r.setCode(code);
        return r;
    }



    /**
     * Asks the server to pick numberMissing seats in one sector and price category; the template's
     * emptyBasket flag is always sent.
     */
    public static Request selectSeatsRequest(Sector sector, PriceCategory priceCategory, int numberMissing, int code) {
        String url = SELECT_SEATS_URL.replace("{IdPerformance}",String.valueOf(getInstance().performance.getID()))
                .replace("{IdSector}",String.valueOf(sector.getID()))
                .replace("{IdPriceCategory}",String.valueOf(priceCategory.getID()))
                .replace("{count}",String.valueOf(numberMissing));
        Request r = new Request(url, AddSeatResponse.class);
        addCommonParams(r);
        r.setCode(code);
        return r;
    }

    public static Request setDiscountRequest(BasketSeatItem item, Discount discount, int code) {
        String url = SET_DISCOUNT_URL.replace("{idSeatPerformance}",String.valueOf(item.getIdPlace()))
                .replace("{idDiscount}",String.valueOf(discount.getIdDiscount()));
        Request request = new Request(url,AddSeatResponse.class);
        addCommonParams(request);
        request.setCode(code);
        return request;
    }

    public static Request setOptionalServiceRequest(BasketSeatItem item, OptionalService optionalService, int code) {
        String url = SET_OPTIONAL_SERVICE_URL.replace("{id_miesto}",String.valueOf(item.getIdPlace()))
                .replace("{id_predstavenie_sluzba}",String.valueOf(optionalService.getIdPerformanceService()))
                .replace("{id_kategoria_sluzba}",String.valueOf(optionalService.getIdSeatCategoryService()))
                .replace("{id_sektor_sluzba}",String.valueOf(optionalService.getIdSectorService()));
        Request request = new Request(url,AddSeatResponse.class);

        addCommonParams(request);
        request.setCode(code);

        return request;
    }

    /**
     * code fills the {zaznam} segment and placeIdsString the {zoznam_miest} segment, both inserted
     * as given; requestCode is the value passed to Request.setCode.
     */
    public static Request setPartnerDiscountRequest(PartnerDiscount discount, String code, String placeIdsString, int requestCode) {
        String url = SET_PARTNER_DISCOUNT_URL
                .replace("{id_projekt}",String.valueOf(discount.getProjectId()))
                .replace("{zaznam}", code)
                .replace("{zoznam_miest}",placeIdsString);
        Request request = new Request(url,PartnerDiscountResponse.class);
        addCommonParams(request);
        request.setCode(requestCode);
        return request;
    }

    // GETTERS



    public static Basket getBasket() {
        return getInstance().basket;
    }

    /**
     * Needs a loaded performance.
     */
    public static Currency getCurrency() {
        return getInstance().performance.getCurrency();
    }

    public static Event getEvent() {
        return getInstance().event;
    }
    /**
     * Creates the instance on first use or after reset; it is not synchronized.
     */
    private static BasketManager getInstance() {
        if(instance == null) instance = new BasketManager();
        return instance;
    }

    public static Performance getPerformance() {
        return getInstance().performance;
    }

    public static PriceCategory priceCategoryById(int id) {
        return getInstance().priceCategoriesById.get(id);
    }


}
