/*
 * Rebuilds the user's list of ticket packages by running one request at a time. Each response
 * starts an AsyncTask whose onPostExecute pops the next request, so the two Stack fields act as
 * the work queue. Performances from every locality reply collect in futurePerformances.
 * decideUpdates then compares them with storedPackagesById and either reuses the stored package or
 * pushes a ticket request, and each ticket reply builds a new TicketPackage into syncedPackages.
 * The finished list is sorted by date and handed to PurchaseLibrary.updateTicketPackages. The
 * static syncing flag is set in startSync and cleared before stopSelf, so a second start during a
 * run does nothing.
 */
package sk.quavania.android.purchase.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.core.app.JobIntentService;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.purchase.core.PurchaseLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Stack;

import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Ticketing.MyPerformances;
import sk.quavania.android.purchase.entities.Ticketing.OwnerInfo;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.entities.simple.TicketPerformance;
import sk.quavania.android.purchase.entities.simple.TicketsObjectBuilder;
import sk.quavania.library.Locality;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestTask;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.dev.DevConsole;
import sk.quavania.library.utils.AppConfig;

/**
 * All interwoven requests/tasks run on main thread, and how it works:<p/>
 * onStartService:<p/>
 * - loads stored packages<br/>
 * - begins queueing locality requests<p/>
 * OnLocalityResponse:<p/>
 * - adds future performances to list<p/>
 * after all locality requests are done:<br/>
 * - decides updates for stored packages<br/>
 * - queue ticket requests for new packages<br/>
 * OnTicketResponse:<br/>
 * - builds package and puts to list<br/>
 * after all ticket requests are done:<br/>
 * - sorts packages<br/>
 * - stores packages<p/>
 */
public class SyncMyTicketsService extends JobIntentService implements RequestTask.ResponseCallback {

    /**
     * One such request is sent per locality; its reply carries the performances, and the locality
     * ordinal travels in the request extras.
     */
    private final static String performancesUrl = AppConfig.baseUrl + "ticketing/myperformances?locality={locality}";
    /**
     * One such request is sent per performance that needs refreshing, with the performance id in
     * the request extras.
     */
    public final static String ticketsUrl = AppConfig.baseUrl + "ticketing/mytickets/{id_performance}?locality={locality}";

    /**
     * Future performances for current user, from all localities.
     */
    private ArrayList<Performance> futurePerformances = new ArrayList<>();
    /**
     * Performances indexed by id, to find the performance when creating TicketPackage from a ticket response.
     */
    private SparseArray<Performance> performancesById = new SparseArray<>();

    /**
     * Packages loaded from storage.
     */
    private ArrayList<TicketPackage> storedPackages;
    /**
     * Packages stored indexed by their id;
     */
    private SparseArray<TicketPackage> storedPackagesById;

    /**
     * These are stacks, so requests run in reverse order of pushing; localities pushed in values()
     * order are requested last first. The order of ticket requests does not matter, because the
     * result is sorted in processTicketRequests.
     */
    private Stack<Request> localityRequests = new Stack<>();
    private Stack<Request> ticketRequests = new Stack<>();

    /**
     * Active packages, either recreated or loaded from storage.
     */
    private ArrayList<TicketPackage> syncedPackages = new ArrayList<>();
    private SparseArray<TicketPackage> syncedPackagesById = new SparseArray<>();

    /**
     * Whether this service is currently syncing, to prevent new requests!
     */
    private static boolean syncing;

    /**
     * Id of the package which will be force updated, even if it is not outdated.
     */
    private int forceUpdatePackageId;

    /**
     * Parses one locality reply in doInBackground, then continues the request chain from
     * onPostExecute.
     */
    private class GetPerformancesTask extends AsyncTask<Void, Void, Void> {

        Response response;

        GetPerformancesTask(Response response) {
            this.response = response;
        }

        public void run() {
            // Both branches run doInBackground off the main thread, then onPostExecute on it; the
            // first branch picks the thread-pool executor explicitly.
            if (Build.VERSION.SDK_INT >= 11) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The locality is recovered from the ordinal written in createLocalityRequest: for
            // example, ordinal 1 maps back to Locality.values()[1].
            Locality locality = Locality.values()[response.getRequest().getExtras().getInt("locality")];
            if (response.getStatus() != 200 || response.getBody() == null || response.getBody().isEmpty()) {
                // After a failed reply, the stored packages of this locality go straight into
                // syncedPackages. They skip decideUpdates, so a network error does not drop them
                // from the result.
                restoreFromStoredPackages(locality);
                return null;
            }
            if (response.getResultObject() == null ||
                    response.getResultObject().getResultStatus() == ResultStatus.NoRecords ||
                    response.getResultObject().getReturnedObject() == null) {
                // A NoRecords or empty result is treated like a failure, so the stored packages of
                // that locality are kept as well.
                restoreFromStoredPackages(locality);
                return null;
            }
            MyPerformances myPerformances = (MyPerformances) response.getResultObject().getReturnedObject();
            // Only future performances are collected. Past ones reach the result only through the
            // restore path above.
            futurePerformances.addAll(myPerformances.getFuture());
            return null;
        }

        /**
         * Loads stored packages when the performance request has failed or returned nothing.
         *
         * @param locality locality
         */
        private void restoreFromStoredPackages(Locality locality) {
            for (TicketPackage pack : storedPackages) {
                if (pack.getLocality() == locality) {
                    syncedPackages.add(pack);
                }
            }

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The chain moves on whatever the outcome, so one bad locality does not stall the
            // sync.
            runNextLocalityRequest();
        }
    }

    /**
     * Turns one ticket reply into a TicketPackage in doInBackground, then moves to the next ticket
     * request in onPostExecute.
     */
    private class GetTicketsForPerformanceTask extends AsyncTask<Void, Void, Void> {

        Response response;

        public GetTicketsForPerformanceTask(Response response) {
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public void run() {
            if (Build.VERSION.SDK_INT >= 11) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A failed reply adds nothing. Because decideUpdates queued a request instead of
            // reusing the stored package, that performance has no package in this run's result.
            if (response.getStatus() != 200 || response.getBody() == null || response.getBody().isEmpty()) {
                return null;
            }
            if (response.getResultObject() == null ||
                    response.getResultObject().getResultStatus() == ResultStatus.NoRecords ||
                    response.getResultObject().getReturnedObject() == null) {
                return null;
            }
            // performancesById was filled in decideUpdates, before any ticket request was sent, so
            // the lookup finds the performance for this id.
            int performanceId = response.getRequest().getExtras().getInt("performanceId");
            Performance performance = performancesById.get(performanceId);
            // The array type matches the MyTickets[].class given to the request in
            // createTicketRequest.
            MyTickets[] myTicketses = (MyTickets[]) response.getResultObject().getReturnedObject();
            ArrayList<MyTickets> ticketsArrayList = new ArrayList<>(Arrays.asList(myTicketses));
            TicketPackage ticketPackage = TicketsObjectBuilder.build(new MyPerformanceTickets(performance, ticketsArrayList));
            syncedPackages.add(ticketPackage);
            syncedPackagesById.put(ticketPackage.getId(), ticketPackage);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This either sends the next ticket request or, once none are left, finishes the sync.
            processTicketRequests();
        }
    }

    /**
     * Service should not run when user is not logged in.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DevConsole.logInfo("SyncMyTickets", "onStartCommand, intent != null? " + String.valueOf(intent != null));
        if (intent != null) {
            // The value is 0 when the extra is absent, so no package is forced unless one has id
            // 0.
            forceUpdatePackageId = intent.getIntExtra("forceUpdate", 0);
            DevConsole.logInfo("SyncMyTickets", "Force update package id: " + forceUpdatePackageId);
        }
        // The static flag keeps a start that arrives during a running sync from starting a second
        // one.
        if (!syncing) {
            startSync();
        }
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DevConsole.logInfo("SyncMyTickets", "onHandleWork, intent != null? " + String.valueOf(intent != null));
        if (intent != null) {
            forceUpdatePackageId = intent.getIntExtra("forceUpdate", 0);
            DevConsole.logInfo("SyncMyTickets", "Force update package id: " + forceUpdatePackageId);
        }
        if (!syncing && PurchaseLibrary.getInstance().isLoggedIn()) {
            startSync();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        // Both entry points use job id 1000, so their work goes to the same job.
        enqueueWork(context, SyncMyTicketsService.class, 1000, intent);
    }

    public static void startForced(Context context, int forceUpdatePackageId) {
        Intent intent = new Intent();
        // This is read back as "forceUpdate" when the work is handled.
        intent.putExtra("forceUpdate", forceUpdatePackageId);
        enqueueWork(context, SyncMyTicketsService.class, 1000, intent);
    }

    /**
     * Starts syncing if the user is logged in.
     */
    private void startSync() {
        if (PurchaseLibrary.getInstance().isLoggedIn()) {
            // The flag is set before any request goes out. Stored packages must be loaded before
            // the locality requests, because both the restore path and needsUpdate read them.
            syncing = true;
            loadStoredPackages();
            queueLocalityRequests();
        }
    }

    private void processTicketRequests() {
        if (!PurchaseLibrary.getInstance().isLoggedIn()) {
            syncing = false;
            stopSelf();
        }
        if (!ticketRequests.empty()) {
            Request rq = ticketRequests.pop();
            new RequestTask(rq).executeWith(SyncMyTicketsService.this);
        } else {
            // Packages are sorted by ascending date through DateComparator before being handed
            // over.
            Collections.sort(syncedPackages, new DateComparator());
            PurchaseLibrary.getInstance().updateTicketPackages(syncedPackages);
            syncing = false;
            stopSelf();
        }
    }

    private Request createTicketRequest(Performance performance) {
        String url = ticketsUrl
                .replace("{id_performance}", String.valueOf(performance.getID()))
                .replace("{locality}", performance.getLocality().getServerParam());
        // The 200 is the code onResponse matches to send this reply to
        // GetTicketsForPerformanceTask.
        Request request = new Request(url, 200, 1, MyTickets[].class);
        //here we can put id for request for better locating!
        Bundle extras = new Bundle();
        // The id is read back when the reply arrives, to find the performance again.
        extras.putInt("performanceId", performance.getID());
        request.setExtras(extras);
        return request;
    }

    /**
     * Returns true at the first reason found: the package is not stored, it has no performances,
     * its ticket count differs, it is forced, or it is outdated. For example, a stored package
     * with 2 tickets for a performance that now reports 3 is fetched again.
     */
    private boolean needsUpdate(Performance performance) {
        // The map is keyed by package id but looked up by performance id, so a stored package is
        // matched only when the two ids are equal.
        TicketPackage ticketPackage = storedPackagesById.get(performance.getID());
        if (ticketPackage == null) {
            DevConsole.logInfo("SyncMyTickets", "Performance with id: " +
                    performance.getID() + " [" + performance.getLocality() + "] is not stored, needs update");
            return true;
        }
        if (ticketPackage.getTicketPerformances() == null || ticketPackage.getTicketPerformances().isEmpty()) {
            DevConsole.logInfo("SyncMyTickets", "Performance with id: " +
                    performance.getID() + " [" + performance.getLocality() + "] has no performances, needs update");
            return true;
        }
        if (ticketPackage.getTicketsCount() != performance.getTicketsCount()) {
            DevConsole.logInfo("SyncMyTickets", "Performance with id: " +
                    performance.getID() + " [" + performance.getLocality() + "] tickets count is not same, needs update");
            return true;
        }
        if (performance.getID() == forceUpdatePackageId) {
            DevConsole.logInfo("SyncMyTickets", "Performance with id: " +
                    performance.getID() + " [" + performance.getLocality() + "] is forced to update");
            return true;
        }
        // This is reached only when the package has at least one performance, so isOutdated never
        // sees an empty list here.
        if (isOutdated(ticketPackage)) {
            DevConsole.logInfo("SyncMyTickets", "Performance with id: " +
                    performance.getID() + " [" + performance.getLocality() + "] is old, needs update");
            return true;
        }
        return false;
    }

    private Request createLocalityRequest(Locality locality) {
        String url = performancesUrl.replace("{locality}", locality.getServerParam());
        // The 100 is the code onResponse matches to send this reply to GetPerformancesTask.
        Request request = new Request(url, 100, 1, MyPerformances.class);

        Bundle extras = new Bundle();
        // The ordinal is stored as an int in the Bundle and turned back into a Locality in
        // GetPerformancesTask.
        extras.putInt("locality", locality.ordinal());
        request.setExtras(extras);
        return request;
    }

    /**
     * The comparison reduces to now > earliest begin time. For example, created at 1000, earliest
     * begin at 5000 and now at 6000 gives 5000 > 4000, so the package is outdated. With no
     * performances the minimum stays Long.MAX_VALUE and the result is false.
     */
    private boolean isOutdated(TicketPackage pack) {
        long currentTime = System.currentTimeMillis();
        long packageCreationTime = pack.getCreateTime();
        long firstPerformanceDateTime = Long.MAX_VALUE;
        for (TicketPerformance ticketPerformance : pack.getTicketPerformances()) {
            long performanceBeginTime = ticketPerformance.getBegin().getTime();
            firstPerformanceDateTime = Math.min(firstPerformanceDateTime, performanceBeginTime);
        }
        // outdated once the earliest performance has begun
        return (currentTime - packageCreationTime) > (firstPerformanceDateTime - packageCreationTime);
    }

    /**
     * Whether a sync is currently running.
     *
     * @return true while syncing
     */
    public static boolean isSyncing() {
        return syncing;
    }

    /**
     * Orders packages by ascending date; a null on either side counts as equal.
     */
    private static class DateComparator implements Comparator<TicketPackage> {

        @Override
        public int compare(TicketPackage lhs, TicketPackage rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            }
            if (lhs.equals(rhs)) {
                return 0;
            }
            // Dates are compared in whole seconds, so 10,500 ms and 10,900 ms both become 10 and
            // compare equal.
            return (int) (lhs.getDate().getTime() / 1000 - rhs.getDate().getTime() / 1000);
        }
    }

    private void loadStoredPackages() {
        // The packages are stored with the user; none, or no user, is treated as no stored packages.
        storedPackages = PurchaseLibrary.getInstance().getTicketPackages();
        if (storedPackages == null) {
            storedPackages = new ArrayList<>();
        }
        // The index is rebuilt on every run, so lookups match what storage holds now.
        storedPackagesById = new SparseArray<>();
        for (TicketPackage storedPackage : storedPackages) {
            storedPackagesById.put(storedPackage.getId(), storedPackage);
        }
    }

    /**
     * Determines performances which needs update (or needs to be downloaded for first time) and populates
     * requests lists with it, and stores performances for rebuilding TicketPackages.
     */
    private void decideUpdates() {
        StringBuilder logBuilder = new StringBuilder();
        for (Performance performance : futurePerformances) {
            // Every future performance is indexed here, including reused ones, before any ticket
            // request is sent.
            performancesById.put(performance.getID(), performance);
            if (needsUpdate(performance)) {
                Request request = createTicketRequest(performance);
                ticketRequests.push(request);
                logBuilder.append("Performance id: " + performance.getID() + " ["
                        + performance.getLocality() + "]" + " needs update\n");
            } else {
                // This is non-null, because needsUpdate returns true for any performance without a
                // stored package.
                TicketPackage ticketPackage = storedPackagesById.get(performance.getID());
                syncedPackages.add(ticketPackage);
                syncedPackagesById.put(ticketPackage.getId(), ticketPackage);
                logBuilder.append("Performance id: " + performance.getID() + " ["
                        + performance.getLocality() + "]" + " does not need update\n");
            }
        }
        DevConsole.logInfo("SyncMyTickets", logBuilder.toString());
    }

    /**
     * Queue locality requests to get user's performances for each locality separately.
     */
    private void queueLocalityRequests() {
        ArrayList<Locality> localities = new ArrayList<>();
        // With a nonzero partner id only the current locality is queried; otherwise every Locality
        // value is.
        if (PurchaseLibrary.getInstance().getPartnerId() != 0) {
            localities.add(PurchaseLibrary.getInstance().getLocality());
        } else {
            for (Locality locality : Locality.values()) {
                localities.add(locality);
            }
        }
        for (Locality locality : localities) {
            Request rq = createLocalityRequest(locality);
            localityRequests.push(rq);
        }
        runNextLocalityRequest();
    }

    private void runNextLocalityRequest() {
        // The stack empties only after every locality reply has been handled, because each reply's
        // onPostExecute calls back here.
        if (localityRequests.empty()) {
            decideUpdates();
            processTicketRequests();
        } else {
            Request rq = localityRequests.pop();
            RequestTask requestTask = new RequestTask(rq);
            requestTask.executeWith(SyncMyTicketsService.this);
        }
    }

    @Override
    public void onResponse(Response response) {
        //performance request callback, from queueLocalityRequests()
        if (response.getRequest().getCode() == 100) {
            new GetPerformancesTask(response).run();
        }
        //ticket request callback, from processTicketRequests()
        else if (response.getRequest().getCode() == 200) {
            new GetTicketsForPerformanceTask(response).run();
        }
    }

    // -- ticket parsing pojos for Jackson
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MyTickets {
        @JsonProperty("Begin")
        private Date begin;
        @JsonProperty("DatetimeDescription")
        private String datetimeDescription;
        @JsonProperty("End")
        private Date end;
        @JsonProperty("EventName")
        private String eventName;
        @JsonProperty("PerformanceId")
        private int performanceId;
        @JsonProperty("Tickets")
        private ArrayList<MyTicket> tickets;

        public Date getBegin() {
            return begin;
        }

        public String getDatetimeDescription() {
            return datetimeDescription;
        }

        public Date getEnd() {
            return end;
        }

        public String getEventName() {
            return eventName;
        }

        public int getPerformanceId() {
            return performanceId;
        }

        public ArrayList<MyTicket> getTickets() {
            return tickets;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MyTicket {
        @JsonProperty("Barcode")
        private String Barcode;
        @JsonProperty("BarcodeType")
        private String BarcodeType;
        @JsonProperty("CardpayNo")
        private String CardpayNo;
        @JsonProperty("Discount")
        private String Discount;
        @JsonProperty("DiscountValue")
        private int DiscountValue;
        @JsonProperty("FormattedPrice")
        private String FormattedPrice;
        @JsonProperty("Price")
        private String Price;
        @JsonProperty("RowName")
        private String RowName;
        @JsonProperty("SeatDescription")
        private String SeatDescription;
        @JsonProperty("SeatId")
        private int SeatId;
        @JsonProperty("SeatName")
        private String SeatName;
        @JsonProperty("SeatSide")
        private String SeatSide;
        @JsonProperty("SectorName")
        private String SectorName;
        @JsonProperty("TurniketCheck")
        private boolean TurniketCheck;
        @JsonProperty("OwnerInfo")
        private ArrayList<OwnerInfo> ownerInfo;

        /**
         * Jackson creates instances through this no-argument constructor before filling the
         * fields.
         */
        public MyTicket() {
        }

        public String getBarcode() {
            return Barcode;
        }

        public String getBarcodeType() {
            return BarcodeType;
        }

        public String getCardpayNo() {
            return CardpayNo;
        }

        public String getDiscount() {
            return Discount;
        }

        public int getDiscountValue() {
            return DiscountValue;
        }

        public String getFormattedPrice() {
            return FormattedPrice;
        }

        public ArrayList<OwnerInfo> getOwnerInfo() {
            return ownerInfo;
        }

        public String getPrice() {
            return Price;
        }

        public String getRowName() {
            return RowName;
        }

        public String getSeatDescription() {
            return SeatDescription;
        }

        public int getSeatId() {
            return SeatId;
        }

        public String getSeatName() {
            return SeatName;
        }

        public String getSeatSide() {
            return SeatSide;
        }

        public String getSectorName() {
            return SectorName;
        }

        public boolean isTurniketCheck() {
            return TurniketCheck;
        }

    }

    /**
     * Pairs a performance with its ticket groups, as the input to TicketsObjectBuilder.build.
     */
    public static class MyPerformanceTickets {

        private Performance performance;
        private ArrayList<MyTickets> tickets;



        public MyPerformanceTickets(Performance performance, ArrayList<MyTickets> tickets) {
            this.performance = performance;
            this.tickets = tickets;
        }

        public Performance getPerformance() {
            return performance;
        }

        public ArrayList<MyTickets> getTickets() {
            return tickets;
        }

        /**
         * Counts only the tickets of the first group: groups of 3 and 2 give 3. It returns 0 when
         * there are no groups or the first group has no ticket list.
         */
        public int getTicketsCount() {
            if (tickets == null || tickets.size() == 0) {
                return 0;
            }
            if (tickets.get(0).getTickets() == null) {
                return 0;
            }
            return tickets.get(0).getTickets().size();
        }

        public void setTickets(ArrayList<MyTickets> tickets) {
            this.tickets = tickets;
        }
    }
}
