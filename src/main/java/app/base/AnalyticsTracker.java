/*
 * Builds a Google Analytics tracker from an XML resource for the application, with dry run turned
 * off, and replaces the tracker's tracking id when a non-null one is passed.
 */
package app.base;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {
	Tracker tracker;
	private BaseApplication app;
	public AnalyticsTracker(BaseApplication app, int trackerXmlResId, String trackingId) {
		this.app = app;
		createTracker(trackerXmlResId);
		if (trackingId !=null)
		{
			this.tracker.set("&tid",trackingId);
		}
	}
	synchronized void createTracker(int trackerXmlResId) {
		GoogleAnalytics ga = GoogleAnalytics.getInstance(app);
		ga.setDryRun(false);
		tracker = ga.newTracker(trackerXmlResId);
	}
}
