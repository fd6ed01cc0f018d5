/*
 * Extends the portal's active user with the user's ticket packages and, per package id, a stored
 * list of change cancelations. PurchaseLibrary persists this object and returns it as the active
 * user.
 */
package app.purchase.core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import sk.quavania.android.purchase.entities.ChangeCancelation;
import sk.quavania.android.purchase.entities.UserInfo;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.library.ActiveAppUser;

public class PurchaseAppUser extends ActiveAppUser {
    private ArrayList<TicketPackage> ticketPackages;
    private HashMap<Integer,PackageCancelations> cancelations = new HashMap<Integer, PackageCancelations>();

    public PurchaseAppUser(String username, String email, String token) {
        super(username, email, token);
    }
    /**
     * Copies only the user name, email and token from the UserInfo.
     */
    public PurchaseAppUser(UserInfo user) {
       this(user.getUserName(),user.getEmail(),user.getToken());
    }


   /**
    * A package with no stored entry yields a new empty list, so callers can iterate without a null
    * check; a package whose list was stored as null still yields null.
    */
   public ArrayList<ChangeCancelation> getCancelations(TicketPackage ticketPackage) {
        if(cancelations==null){
            return null;
        }

        if(cancelations.get(ticketPackage.getId())==null){
            return new ArrayList<ChangeCancelation>();
        }

        return cancelations.get(ticketPackage.getId()).getChanges();
    }

    public ArrayList<TicketPackage> getTicketPackages() {
        return ticketPackages;
    }

    /**
     * Keyed by package id, so a second call for the same package replaces the earlier list.
     */
    public void setCancelations(TicketPackage ticketPackage, ArrayList<ChangeCancelation> changeCancelations) {
        PackageCancelations cancel = new PackageCancelations(ticketPackage.getId(),changeCancelations);
        cancelations.put(ticketPackage.getId(),cancel);
    }

    public void setTicketPackages(ArrayList<TicketPackage> ticketPackages) {
        this.ticketPackages = ticketPackages;
    }


    public static class PackageCancelations {
        private int packageId;
        private ArrayList<ChangeCancelation> changes;


        private PackageCancelations() {
        }

        public PackageCancelations(int packageId, ArrayList<ChangeCancelation> changes) {
            this.packageId = packageId;
            this.changes = changes;
            computeExpiry();
        }


      // Time two months from now
      private long computeExpiry(){
                // Calendar.add clamps the day when the target month is shorter, so adding two
                // months to the 31st of December gives the last day of February.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MONTH, 2);
                Date date = c.getTime();
                return date.getTime();
      }


      public ArrayList<ChangeCancelation> getChanges() {
            return changes;
        }


        @Override
        public int hashCode() {
            return packageId;
        }
    }

  }
