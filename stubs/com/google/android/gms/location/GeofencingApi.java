// Stand-in for Google Play services' GeofencingApi. Play services' location service cannot run
// here: this one keeps the fences and the PendingIntent it is given, and sends that intent with a
// transition when told the device crossed a fence.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingApi {

    private final List<Geofence> fences = new ArrayList<>();
    private PendingIntent pendingIntent;

    /**
     * Succeeds only while the client is connected.
     */
    public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent intent) {
        // Play services throws IllegalStateException for a client that is not connected; this stub
        // returns a failed status instead.
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(1));
        }
        fences.addAll(geofences);
        // Only one intent is kept, for all the fences; a later call replaces it for every fence,
        // unlike Play services, which keeps each fence's own intent.
        pendingIntent = intent;
        return new PendingResult<>(new Status(0));
    }

    /**
     * Drops the fences that were added with this PendingIntent; succeeds only while the client is
     * connected.
     */
    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent intent) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(1));
        }
        if (intent.equals(pendingIntent)) {
            fences.clear();
            pendingIntent = null;
        }
        return new PendingResult<>(new Status(0));
    }

    public List<Geofence> getFences() {
        return fences;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    /**
     * What the location service does when the device crosses the kept fences.
     */
    public void sendTransition(Context context, int transition) throws PendingIntent.CanceledException {
        ArrayList<String> ids = new ArrayList<>();
        for (Geofence fence : fences) {
            ids.add(fence.getRequestId());
        }
        Intent extras = new Intent();
        extras.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        extras.putStringArrayListExtra(GeofencingEvent.EXTRA_FENCE_IDS, ids);
        pendingIntent.send(context, 0, extras);
    }
}
