// Stand-in for android-maps-utils' Cluster (android-maps-utils is not used here: it needs the real Google Maps).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

/**
 * Items that lie close together on the screen; made by ClusterManager.cluster().
 */
public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
