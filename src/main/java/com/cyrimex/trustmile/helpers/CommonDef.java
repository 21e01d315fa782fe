/*
 * Holds constants read across the app: the tag given to every Volley request, the connection
 * timeout OwnHttpClientStack sets on DELETE requests, and the preference keys.
 */
package com.cyrimex.trustmile.helpers;

/**
 * Constants shared by the whole app: the log tag, the request timeout and the keys under which
 * SharedPreference stores the user's data.
 */
public class CommonDef {

    /**
     * AppController tags every queued request with this string, so one tag covers all of the app's
     * requests in the queue.
     */
    public static final String TAG = "TrustMile";

    /**
     * Timeout of every request, in milliseconds.
     */
    public static final int SOCKET_TIME_OUT = 10000;

    /**
     * The values, not the constant names, are what the preferences file stores; changing a value
     * leaves data saved under the old string unreachable, while renaming a constant does not
     * affect stored data.
     */
    public static class SharedPrefKeys {
        public static final String ADDRESS_LINE_ONE = "addressLineOne";
        public static final String ADDRESS_LINE_TWO = "addressLineTwo";
        public static final String API_KEY = "apiKey";
        public static final String APP_VERSION = "appVersion";
        public static final String CITY = "city";
        public static final String CORRELATION_ID = "correlationId";
        public static final String COUNTRY_ID = "countryId";
        public static final String COUNTRY_ISO_ID = "countryIsoId";
        public static final String COUNTRY_NAME = "countryName";
        public static final String DEVICE_ID = "deviceId";
        public static final String DEVICE_IDENTIFIER = "deviceIdentifier";
        public static final String EMAIL_VERIFIED = "emailVerified";
        public static final String FORGOT_PASSWORD_USER_EMAIL = "forgotPasswordUserEmail";
        public static final String FULL_NAME = "fullName";
        public static final String IS_LOGGED_IN = "isLoggedIn";
        public static final String OS_MAX_VERSION = "osMaxVersion";
        public static final String OS_MIN_VERSION = "osMinVersion";
        public static final String OS_TYPE = "osType";
        public static final String PHONE_NUMBER = "phoneNumber";
        public static final String POST_CODE = "postCode";
        public static final String STATE_ID = "stateId";
        public static final String STATE_ISO_ID = "stateIsoId";
        public static final String STATE_NAME = "stateName";
        public static final String USER_EMAIL = "userEmail";
        public static final String USER_HOME_STATUS = "userHomeStatus";
        /**
         * These two constant names are not upper-case like the rest, so callers refer to them as
         * SharedPrefKeys.geoFenceStatus and SharedPrefKeys.userLocation.
         */
        public static final String geoFenceStatus = "geoFenceStatus";
        public static final String userLocation = "userLocation";
    }
}
