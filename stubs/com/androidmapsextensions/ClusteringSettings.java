// Stand-in for the android-maps-extensions library (not available here): clustering options.
// The stand-in GoogleMap keeps them but does not cluster.
package com.androidmapsextensions;

public class ClusteringSettings {
    private boolean enabled = true;
    private int minMarkersCount = 2;
    private boolean addMarkersDynamically;

    public ClusteringSettings enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ClusteringSettings minMarkersCount(int minMarkersCount) {
        this.minMarkersCount = minMarkersCount;
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        this.addMarkersDynamically = addMarkersDynamically;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMinMarkersCount() {
        return minMarkersCount;
    }

    public boolean isAddMarkersDynamically() {
        return addMarkersDynamically;
    }
}
