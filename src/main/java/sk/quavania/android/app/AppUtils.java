/*
 * Static helpers added on top of PurchaseUtils: one turns a formatted date string into Unix
 * seconds read in GMT, the other reports whether a Wi-Fi or mobile network is connected.
 */
package sk.quavania.android.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import sk.quavania.android.purchase.app.PurchaseUtils;

public class AppUtils extends PurchaseUtils {


    /**
     * Returns 0 when parsing fails, which is also the result for the epoch itself. The
     * milliseconds are divided by 1000 and narrowed to int; for example "1970-01-02" with
     * "yyyy-MM-dd" gives 86400.
     */
    public static int parseToUnixSeconds(String date, String format) {
        int result = 0;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date parsedDate = null;
        try {
            parsedDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return result;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsedDate);
        result = (int) (calendar.getTimeInMillis() / 1000L);
        return result;
    }

    /**
     * Scans every reported network, matching type names case-insensitively, and returns true if
     * either kind is connected.
     */
    public static boolean isWifiOrMobileConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] allNetInfo = manager.getAllNetworkInfo();
        boolean isWifiConnected = false;
        boolean isMobileConnected = false;
        for (NetworkInfo ni : allNetInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    isWifiConnected = true;
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    isMobileConnected = true;
                }
            }
        }
        return isWifiConnected || isMobileConnected;
    }

}
