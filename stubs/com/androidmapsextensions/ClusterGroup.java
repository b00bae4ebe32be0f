// Stand-in for the android-maps-extensions library (not available here): cluster group ids.
package com.androidmapsextensions;

public final class ClusterGroup {
    public static final int NOT_CLUSTERED = -1;
    public static final int DEFAULT = 0;

    private ClusterGroup() {
    }
}
