package com.cyrimex.trustmile.objects;

import com.google.android.gms.maps.model.LatLng;

/**
 * Fields are set only in the constructor and there are no setters, so an instance does not change
 * once built.
 */
public class GeoAddress {

    // Define our instance variables
    private String title;
    private LatLng coordinates;
    private float fenceRadius;

    /**
     * A geo fence around our assigned address.
     *
     * @param name        The name of our fence, will be used as requestID
     * @param coordinates A LatLng of the center of our fence
     * @param fenceRadius The radius in Meters around our address to create a geo fence from
     */
    public GeoAddress(String name, LatLng coordinates, float fenceRadius) {
        this.title = name;
        this.coordinates = coordinates;
        this.fenceRadius = fenceRadius;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getCoordinates() {
        return coordinates;
    }

    public float getFenceRadius() {
        return this.fenceRadius;
    }

}
