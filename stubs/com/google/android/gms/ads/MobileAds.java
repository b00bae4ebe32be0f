// Stand-in for Google Mobile Ads' initialiser (absent on these machines): it only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "ads are not served here (" + applicationCode + ")");
    }
}
