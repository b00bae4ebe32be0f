// Stand-in for Google Play services' Maps SDK (absent on these machines): panorama-ready callback.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
