// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics is not served): it sends nothing and
// keeps the hits that would have been sent.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<String> hits = new ArrayList<>();
    private boolean dryRun;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    /** The tracker's settings would come from the given XML resource; the stand-in keeps only what is set on it. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
        keep("activity start: " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        keep("activity stop: " + activity.getClass().getName());
    }

    private synchronized void keep(String hit) {
        hits.add(hit);
    }
}
