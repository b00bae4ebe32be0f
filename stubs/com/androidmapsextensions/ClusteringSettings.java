// Stand-in for the android-maps-extensions library (not available here): clustering options.
// The stand-in GoogleMap does not cluster, so they are not kept.
package com.androidmapsextensions;

public class ClusteringSettings {

    public ClusteringSettings enabled(boolean enabled) {
        return this;
    }

    public ClusteringSettings minMarkersCount(int minMarkersCount) {
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        return this;
    }
}
