// Stand-in for Google Play services' Maps SDK (absent on these machines): a marker icon, either a
// drawable resource id or a Bitmap. The getters exist so the stand-in MapView can draw it.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource id, or 0 when this descriptor holds a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap, or null when this descriptor holds a resource id. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
