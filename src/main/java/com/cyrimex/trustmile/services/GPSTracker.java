/*
 * Starts listening in the constructor: getLocation registers this object with the LocationManager
 * for the first enabled provider, in GPS then network order, and seeds location with that
 * provider's last known fix. onLocationChanged then replaces the stored location and sets
 * canGetLocation. stopUsingGPS unregisters the listener; callers should call it when done, since
 * nothing else here does.
 */
package com.cyrimex.trustmile.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's position, from the GPS provider or else the network provider. It asks for updates
 * while in use and keeps the newest location it was given.
 */
public class GPSTracker implements LocationListener {

    // At most one update a minute, and only after a move of 10 m.
    private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context mContext;
    private LocationManager locationManager;
    private Location location;
    private boolean canGetLocation = false;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                // The null check moves on to the network provider only when GPS is off or had no
                // last known fix; in the second case both providers stay registered, and either
                // may update location.
                if (location == null && locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // With both providers off, no last known fix, or a SecurityException, location is null
        // here and canGetLocation is false until an update arrives.
        canGetLocation = location != null;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // Gives 0 with no fix, which is also a real coordinate, so check canGetLocation first.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Offers to open the location settings.
     */
    public void showSettingsAlert() {
        // The builder needs a context that can show a dialog, so mContext should be an activity
        // for this method.
        new AlertDialog.Builder(mContext)
                .setTitle("Location settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    public void stopUsingGPS() {
        // After this no updates arrive, and location keeps its last value.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
        canGetLocation = true;
    }
}
