// Stand-in for Google Play services' Maps SDK (absent on these machines): map UI switches.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
