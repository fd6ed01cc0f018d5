// Stand-in for Google Analytics' Tracker (play-services-analytics is not served): it keeps what is set on it and
// sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();

    Tracker() {
    }

    public void set(String key, String value) {
        params.put(key, value);
    }
}
