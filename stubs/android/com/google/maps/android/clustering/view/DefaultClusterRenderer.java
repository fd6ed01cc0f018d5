// Stand-in for android-maps-utils' DefaultClusterRenderer (android-maps-utils is not used here: it needs the real
// Google Maps).
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Puts one marker on the map for each cluster that shouldRenderAsCluster accepts and one for each
 * item of the others. An item that stays single keeps its marker from the last rendering, so the hooks
 * run only for markers that are new.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    /** Groups smaller than this show their items one by one. */
    private static final int MIN_CLUSTER_SIZE = 4;

    private final MarkerManager markerManager;
    private final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<>();
    private final Map<Marker, T> itemMarkers = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.markerManager = clusterManager.getMarkerManager();
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        for (Marker marker : clusterMarkers.keySet()) {
            markerManager.remove(marker);
        }
        clusterMarkers.clear();
        Map<T, Marker> oldItemMarkers = new HashMap<>();
        for (Map.Entry<Marker, T> entry : itemMarkers.entrySet()) {
            oldItemMarkers.put(entry.getValue(), entry.getKey());
        }
        itemMarkers.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                clusterMarkers.put(markerManager.addMarker(options), cluster);
                continue;
            }
            for (T item : cluster.getItems()) {
                Marker marker = oldItemMarkers.remove(item);
                if (marker == null) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    marker = markerManager.addMarker(options);
                    onClusterItemRendered(item, marker);
                }
                itemMarkers.put(marker, item);
            }
        }
        for (Marker marker : oldItemMarkers.values()) {
            markerManager.remove(marker);
        }
    }

    public Cluster<T> getCluster(Marker marker) {
        return clusterMarkers.get(marker);
    }

    public T getClusterItem(Marker marker) {
        return itemMarkers.get(marker);
    }
}
