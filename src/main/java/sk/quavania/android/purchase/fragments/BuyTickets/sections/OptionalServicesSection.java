/*
 * Builds a list of the optional services offered by basket items and lets the user add or remove
 * one per tap through basket requests. refresh, once BasketManager is ready, rebuilds three maps
 * keyed by OptionalService from every basket item, then draws one row per distinct service with
 * separators between rows. Add and remove taps send a request tagged 154 or 155. onResponse routes
 * each reply by that code to a processor that applies the returned basket or shows an error. Both
 * processors call refresh in onFinished, which rebuilds the maps and redraws the rows.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.basket.BasketManager;
import app.basket.BasketSeatItem;
import sk.quavania.android.purchase.entities.basket.OptionalService;
import sk.quavania.android.purchase.entities.basket.TicketService;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.widget.TextView;

public class OptionalServicesSection extends BuyTicketsSectionFragment {

   /**
    * Summed getAvailableCount() per service across all basket items. Services that are equal as
    * HashMap keys merge, so this key set is the list of distinct services rendered and the test
    * used by hasServices.
    */
   HashMap<OptionalService, Integer> serviceCounts = new HashMap<>();
   /**
    * Basket items offering each service; an item listing an equal service twice is added twice.
    */
   HashMap<OptionalService, ArrayList<BasketSeatItem>> groupsByService = new HashMap<>();
   /**
    * For each service, maps every basket item to that item's own OptionalService instance, which
    * carries the per-item available and maximum counts read by getFreeCount, getMaxCount and
    * reserveFirstAvailable.
    */
   HashMap<OptionalService, HashMap<BasketSeatItem, OptionalService>> serviceByGroup = new HashMap<>();

   View emptyView;
   ViewGroup container2;

   // Number of services already taken: summed maximum minus summed still available.
   private int getFreeCount(OptionalService service) {
      // Example: two items with maximums 3 and 2 and available counts 1 and 2 give (3+2)-(1+2)=2.
      // Callers pass keys of serviceCounts, and reloadServices puts each of them in serviceByGroup
      // as well, so the map lookup finds an entry.
      int countSelected = 0;
      int maxCount = 0;
      HashMap<BasketSeatItem, OptionalService> map = serviceByGroup.get(service);
      for (BasketSeatItem item : map.keySet()) {
         OptionalService s = map.get(item);
         countSelected += s.getAvailableCount();
         maxCount += s.getMaxAvailableCount();
      }
      return maxCount - countSelected;
   }

   /**
    * When this equals getFreeCount, nothing is still available and createServiceView hides the add
    * button.
    */
   private int getMaxCount(OptionalService service) {
      int maxCount = 0;
      HashMap<BasketSeatItem, OptionalService> map = serviceByGroup.get(service);
      for (BasketSeatItem item : map.keySet()) {
         OptionalService s = map.get(item);
         maxCount += s.getMaxAvailableCount();
      }
      return maxCount;
   }

   private boolean hasServices() {
      return !serviceCounts.isEmpty();
   }

   private void updateVisibility() {
      if (hasServices()) {
         emptyView.setVisibility(View.VISIBLE);
         renderServices();
      } else {
         emptyView.setVisibility(View.GONE);
      }
   }

   /**
    * Sends at most one removal request: for the first item, in HashMap iteration order rather than
    * basket order, whose getOptionalTicketServices() has an entry, it removes that first ticket
    * service. Items without ticket services are skipped.
    */
   private void reserveFirstTicket(OptionalService service) {
      HashMap<BasketSeatItem, OptionalService> map = serviceByGroup.get(service);
      for (BasketSeatItem item : map.keySet()) {
         Iterator<TicketService> iterator = item.getOptionalTicketServices().iterator();
         if (iterator.hasNext()) {
            TicketService ticketService = iterator.next();
            sendTicketServiceRequest(ticketService);
            break;
         }
      }
   }

   /**
    * Sends at most one request, for the first item (HashMap order) whose own instance still has an
    * available count above zero. It passes the grouped key service, not the item's instance. If no
    * item has any left, nothing is sent.
    */
   private void reserveFirstAvailable(OptionalService service) {
      HashMap<BasketSeatItem, OptionalService> map = serviceByGroup.get(service);
      for (BasketSeatItem item : map.keySet()) {
         OptionalService s = map.get(item);
         if (s.getAvailableCount() > 0) {
            sendOptionalServiceRequest(service, item);
            break;
         }
      }
   }

   /**
    * All three maps are cleared first so services no longer in the basket disappear. Example:
    * items A and B both offering S with available 2 and 1 give serviceCounts S=3, groupsByService
    * S=[A,B], serviceByGroup S={A:S_A, B:S_B}.
    */
   private void reloadServices() {
      serviceCounts.clear();
      groupsByService.clear();
      serviceByGroup.clear();

      for (BasketSeatItem item : BasketManager.getBasket().getItems()) {
         for (OptionalService service : item.getOptionalServices()) {
            // A HashMap keeps the first key instance it stored, so later equal services only add
            // their count to it.
            if (!serviceCounts.containsKey(service)) {
               serviceCounts.put(service, service.getAvailableCount());
            } else {
               Integer previousCount = serviceCounts.get(service);
               Integer newCount = previousCount + service.getAvailableCount();
               serviceCounts.put(service, newCount);
            }
            ArrayList<BasketSeatItem> groups = groupsByService.get(service);
            if (groups == null) {
               groups = new ArrayList<>();
               groupsByService.put(service, groups);
            }
            groups.add(item);

            HashMap<BasketSeatItem, OptionalService> map = serviceByGroup.get(service);
            if (map == null) {
               map = new HashMap<>();
               serviceByGroup.put(service, map);
            }
            // For an item that lists equal services twice, the later instance replaces the earlier
            // one here.
            map.put(item, service);
         }
      }
   }

   /**
    * Processes replies to ticket-service removal requests, which onResponse recognises by code
    * 155.
    */
   private class TicketServiceTask extends RequestQueue.EmptyResponseProcessor {

      public TicketServiceTask(Response response) {
         super(response);
      }

      @Override
      protected void onConnectionError() {
         super.onConnectionError();
         showError(StringIds.optionalServiceErrorTitle, StringIds.connectionErrorMessage);
      }

      @Override
      protected void onFinished() {
         super.onFinished();
         refresh();
      }

      /**
       * Shows the general error for every result code passed here and returns true.
       */
      @Override
      protected boolean isHandled(int resultCode) {
         showError(StringIds.optionalServiceErrorTitle, StringIds.generalErrorMessage);
         return true;
      }

      @Override
      protected void onSuccess(ResponseObject responseObject) {
         // Only applies the returned basket; the rows are redrawn by refresh in onFinished.
         BasketManager.applyResponse(responseObject.getReturnedObject());
      }

   }

   /**
    * Processes replies to set-service requests (code 154); unlike TicketServiceTask it also reacts
    * to status errors.
    */
   private class OptionalServiceTask extends RequestQueue.EmptyResponseProcessor {

      public OptionalServiceTask(Response response) {
         super(response);
      }

      @Override
      protected void onConnectionError() {
         super.onConnectionError();
         showError(StringIds.optionalServiceErrorTitle, StringIds.connectionErrorMessage);
      }

      @Override
      protected void onFinished() {
         super.onFinished();
         refresh();
      }

      @Override
      protected boolean isHandled(int resultCode) {
         // A non-null result status selects the rejection message; otherwise the general error is
         // shown.
         if (getResultStatus() != null) {
            showError(StringIds.optionalServiceErrorTitle, StringIds.serviceRejectedMessage);
         } else {
            showError(StringIds.optionalServiceErrorTitle, StringIds.generalErrorMessage);
         }
         return true;
      }

      @Override
      protected void onStatusError(ResultStatus resultStatus) {
         super.onStatusError(resultStatus);

         showError(StringIds.optionalServiceErrorTitle, StringIds.serviceRejectedMessage);
      }

      @Override
      protected void onSuccess(ResponseObject responseObject) {
         BasketManager.applyResponse(responseObject.getReturnedObject());
      }

   }

   private void sendTicketServiceRequest(TicketService ticketService) {
      // Code 155 makes onResponse hand the reply to TicketServiceTask.
      makeRequest(BasketManager.removeTicketServiceRequest(ticketService, 155));
   }

   private void sendOptionalServiceRequest(OptionalService service, BasketSeatItem item) {
      // Code 154 makes onResponse hand the reply to OptionalServiceTask.
      makeRequest(BasketManager.setOptionalServiceRequest(item, service, 154));
   }

   private View createServiceView(final OptionalService service) {
      // The shown count is getFreeCount and the total is price times that count, each followed by
      // the currency symbol. For example, price 4 and count 2 give a total of 8.
      final int currentCount = getFreeCount(service);
      int maxCount = getMaxCount(service);

      // Not attached here; renderServices adds the row to container2 itself.
      View serviceLayout = getLayoutInflater().inflate(LayoutIds.optionalServiceItem, container2, false);
      ((TextView) serviceLayout.findViewById(ViewIds.serviceName)).setText(service.getName());
      ((TextView) serviceLayout.findViewById(ViewIds.servicePrice)).setText(service.getPrice() + " " + getPerformance().getCurrency().getSymbol());
      ((TextView) serviceLayout.findViewById(ViewIds.serviceTotal)).setText(service.getPrice() * currentCount + " " + getPerformance().getCurrency().getSymbol());
      ((TextView) serviceLayout.findViewById(ViewIds.serviceCount)).setText(String.valueOf(currentCount));
      // Taps only send a request and reveal the confirm panel and button. The counts change when
      // the reply triggers refresh.
      View addButton = serviceLayout.findViewById(ViewIds.addButton);
      addButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            reserveFirstAvailable(service);
            serviceLayout.findViewById(ViewIds.confirmPanel).setVisibility(View.VISIBLE);
            serviceLayout.findViewById(ViewIds.confirmButton).setVisibility(View.VISIBLE);
         }
      });
      View removeButton = serviceLayout.findViewById(ViewIds.removeButton);
      removeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            reserveFirstTicket(service);
            serviceLayout.findViewById(ViewIds.confirmPanel).setVisibility(View.VISIBLE);
            serviceLayout.findViewById(ViewIds.confirmButton).setVisibility(View.VISIBLE);
         }
      });

      // Remove is hidden when none is taken and add is hidden when all are taken; INVISIBLE keeps
      // their space so the row layout does not shift.
      if (currentCount == 0) {
         removeButton.setVisibility(View.INVISIBLE);
      } else {
         removeButton.setVisibility(View.VISIBLE);
      }
      if (currentCount == maxCount) {
         addButton.setVisibility(View.INVISIBLE);
      } else {
         addButton.setVisibility(View.VISIBLE);
      }
      return serviceLayout;
   }

   /**
    * Rebuilds every row from scratch. A separator goes before each row except the first, because
    * the child count is zero only then. Row order follows HashMap key order.
    */
   private void renderServices() {
      container2.removeAllViews();
      for (OptionalService service : serviceCounts.keySet()) {
         if (container2.getChildCount() > 0) {
            View separatorView = createSeparatorView();
            container2.addView(separatorView);
         }
         View serviceView = createServiceView(service);
         if (serviceView != null) {
            container2.addView(serviceView);
         }
      }
   }

   private View createSeparatorView() {
      return getLayoutInflater().inflate(LayoutIds.serviceSeparator, container2, false);
   }

   @Override
   protected void onContentReady(Bundle savedInstanceState) {
      super.onContentReady(savedInstanceState);
      // Only looks the views up; rows first appear on a refresh made while BasketManager is ready.
      setContentLayout(LayoutIds.optionalServicesLayout);

      emptyView = findContainerView(ViewIds.emptyServicesView);
      container2 = (ViewGroup) findContainerView(ViewIds.servicesContainer);
   }

   @Override
   public void onResponse(Response response) {
      // Replies with other request codes are ignored.
      if (response.getRequest().getCode() == 154) {
         OptionalServiceTask task = new OptionalServiceTask(response);
         task.process();
      } else if (response.getRequest().getCode() == 155) {
         new TicketServiceTask(response).process();
      }
   }

   @Override
   public void refresh() {
      // Maps are rebuilt even before the activity exists so the data is current; drawing waits for
      // isActivityCreated.
      if (!BasketManager.isReady()) return;
      reloadServices();
      if (isActivityCreated()) {
         updateVisibility();
      }
   }
}
