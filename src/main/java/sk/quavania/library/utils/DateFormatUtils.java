/*
 * Formats epoch seconds with SimpleDateFormat in GMT, so times read in GMT unless the caller first
 * adds a zone offset, as toLocalTime does. Every formatter goes through format(). toDate and
 * toLocalTime convert a Date back to seconds. The class also holds day checks in the default zone,
 * dp/px conversion by display density, colour parsing and reading an asset as UTF-8 text.
 */
package sk.quavania.library.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date formatters over epoch seconds, formatted in GMT (callers add the zone offset for local
 * time), and pixel, colour and asset helpers.
 */
public class DateFormatUtils {

    public static String format(int seconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The 1000L makes the multiplication happen in long. That keeps values above about 2147483
        // seconds from overflowing int. 86400 formats as 2.1.1970 with "d.M.yyyy".
        return format.format(new Date(seconds * 1000L));
    }

    /**
     * A cleared bound (0) gives an empty text.
     */
    public static String formatTimestamp(int seconds, String pattern) {
        return seconds == 0 ? "" : format(seconds, pattern);
    }

    public static String formatDate(int seconds, String pattern) {
        return format(seconds, pattern);
    }

    public static String formatTime(int seconds, String pattern) {
        return format(seconds, pattern);
    }

    public static int toDate(Date date) {
        // Integer division drops the milliseconds, so 1999 ms gives 1.
        return (int) (date.getTime() / 1000L);
    }

    public static int toLocalTime(Date date) {
        // Adds the default zone's offset at that instant, including summer time. With a one-hour
        // offset the result is 3600 larger than toDate's, so formatting it in GMT shows local wall
        // time.
        return (int) ((date.getTime() + TimeZone.getDefault().getOffset(date.getTime())) / 1000L);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }

    public static boolean isToday(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // Year and day of year are compared in the default zone; the time of day plays no part.
        return today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True for a day before today.
     */
    public static boolean isPastDate(Date date) {
        Calendar today = Calendar.getInstance();
        // Truncating today to midnight means a moment earlier today is not past. Only instants
        // before today's start count as past.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return date.before(today.getTime());
    }

    /**
     * Takes "#RRGGBB" or "RRGGBB"; a missing or unreadable colour gives gray.
     */
    public static int parseColor(String color) {
        if (color == null)
            return Color.GRAY;
        try {
            // The missing "#" is added, so "FF0000" is parsed as "#FF0000".
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.GRAY;
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel. 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives 4.5,
        // which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int toPixels(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        // Divides by the density and rounds: 15 px at density 2 is 7.5, which gives 8.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int convertPixels(Context context, int px) {
        return pxToDp(context, px);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getSquareSize(Context context) {
        // The square's side is the full screen width in pixels.
        return getScreenWidth(context);
    }

    /**
     * The asset's text in UTF-8, or null when it cannot be read.
     */
    public static String readAssetFile(AssetManager assets, String path) {
        try (InputStream in = assets.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies the asset in 8 KB chunks until read returns -1. Try-with-resources closes the
            // stream on both the success path and the error path.
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
