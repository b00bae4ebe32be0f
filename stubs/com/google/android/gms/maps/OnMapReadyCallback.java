// Stand-in for Google Play services' Maps SDK (absent on these machines): map-ready callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
