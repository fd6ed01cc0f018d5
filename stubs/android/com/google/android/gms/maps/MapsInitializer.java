// Stand-in for Google Maps' MapsInitializer (play-services-maps is not used here: its map lives in the phone's Play services).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** The stand-in needs no Play services, so there is nothing to load: always 0 (success). */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
