/*
 * A single static function of plain trigonometry, with inputs in degrees converted to radians
 * first.
 */
package com.cyrimex.trustmile.helpers;

/**
 * Great-circle distance between two points on the earth.
 */
public class HaversineDistance {

    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * @return the distance in kilometres between (lat1, lng1) and (lat2, lng2), given in degrees
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Two points one degree of latitude apart on one meridian give a ≈ 7.615e-5 and a central
        // angle ≈ 0.017453 rad, so about 111.19 km.
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
