// Stand-in for the android-maps-extensions library (not available here): extended-map callback.
package com.androidmapsextensions;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
