/*
 * Decides whether an update check is due from the time of the last one, and saves that time in a
 * state bundle as epoch milliseconds.
 */
package sk.quavania.android.purchase.app;

import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;

public class UpdateCheckUtils {

	public static boolean isUpdateCheckDue(Date lastUpdateCheckerInvocation) {
		if (null == lastUpdateCheckerInvocation) {
			return false;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(lastUpdateCheckerInvocation);
		// Due once an hour has passed, or when last plus one hour falls on another weekday than
		// today; e.g. last at 10:00 is not due at 10:30 but is due at 11:05.
		cal.add(Calendar.HOUR_OF_DAY, 1);
		if (cal.getTime().before(new Date())) {
			return true;
		}
		if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
			return true;
		}
		return false;
	}

	public static Date getUpdateCheckerDate(Bundle savedInstanceState) {
		if (null != savedInstanceState && savedInstanceState.containsKey("needUpdateCheckerDate")) {
			return new Date(savedInstanceState.getLong("needUpdateCheckerDate"));
		}
		return null;
	}

	public static void putUpdateCheckerDate(Bundle outState, Date date) {
		if (null != date) {
			outState.putLong("needUpdateCheckerDate", date.getTime());
		}
	}
}
