// Stand-in for Google Play services' ConnectionResult (absent on these machines).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
