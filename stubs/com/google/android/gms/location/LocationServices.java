// Stand-in for Google Play services' LocationServices.
package com.google.android.gms.location;

public final class LocationServices {
    /**
     * A plain Object in this stub, not an Api as in Play services.
     */
    public static final Object API = new Object();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();
}
