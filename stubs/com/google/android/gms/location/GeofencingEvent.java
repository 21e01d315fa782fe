// Stand-in for Google Play services' GeofencingEvent, read from the extras that the stand-in
// GeofencingApi puts in the fence's intent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * No getTriggeringLocation() here, unlike Play services' GeofencingEvent.
 */
public final class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.transition";
    static final String EXTRA_FENCE_IDS = "com.google.android.gms.location.fence_ids";
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.error_code";

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return getErrorCode() != -1;
    }

    public int getErrorCode() {
        return intent.getIntExtra(EXTRA_ERROR_CODE, -1);
    }

    /**
     * @return the transition, or -1 when the intent carries none
     */
    public int getGeofenceTransition() {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> fences = new ArrayList<>();
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_FENCE_IDS);
        if (ids != null) {
            for (String id : ids) {
                // Built from the id alone, so the region and transition types stay zero and only
                // getRequestId() is meaningful.
                fences.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
        return fences;
    }
}
