/*
 * Defines one shared string constant, REFRESH_DATA_INTENT, with value "geofence".
 */
package com.cyrimex.trustmile.constants;

public class RefreshTask {

    public static final String REFRESH_DATA_INTENT = "geofence";

}
