// Stand-in for the android-maps-extensions library (not available here): the Maps SDK stand-in's
// fragment, handing out its map wrapped as an extensions GoogleMap.
package com.androidmapsextensions;

public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {
    private GoogleMap extendedMap;

    public SupportMapFragment() {
    }

    public void getExtendedMapAsync(OnMapReadyCallback callback) {
        getMapAsync(map -> {
            if (extendedMap == null || extendedMap.getGmsMap() != map) {
                extendedMap = new GoogleMap(map);
            }
            callback.onMapReady(extendedMap);
        });
    }
}
