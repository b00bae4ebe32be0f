package com.pelbelor.mappingphotos.pojo;

import com.google.android.gms.maps.model.LatLng;

/**
 * One row of the statistics screen: a title and its value, with the place and distance in metres
 * it was worked out from where there is one.
 */
public class NumberDetail {
    public final String title;
    public final String value;
    public final float meters;
    public final LatLng location;

    public NumberDetail(String title, String value) {
        this(title, value, 0, null);
    }

    public NumberDetail(String title, String value, LatLng location) {
        this(title, value, 0, location);
    }

    public NumberDetail(String title, String value, float meters, LatLng location) {
        this.title = title;
        this.value = value;
        this.meters = meters;
        this.location = location;
    }
}
