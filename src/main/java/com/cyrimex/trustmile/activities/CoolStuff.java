/*
 * Runs a screen that turns a home geofence on or off and keeps the switch, the saved preferences
 * and the server in step. On every resume it fetches the user's account, stores its address and
 * preference values in SharedPreference, and then re-reads them in checkForAddress.
 * checkForAddress hands off to switchStatus, which sets the switch and, when the saved status is
 * "True" with an address, a saved location and GPS, registers a 150 m fence through a fresh
 * GoogleApiClient. Turning the switch on without a saved location geocodes the address and opens
 * the map screen instead. Turning it on with one registers the fence and PUTs the status and
 * location to the server. Once the client connects, the fence's PendingIntent is also fired by a
 * repeating 10 second alarm, and broadcasts with action "geofence" update the at-home label while
 * the screen is resumed.
 */
package com.cyrimex.trustmile.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.asyncTasks.VolleyStringRequest;
import com.cyrimex.trustmile.helpers.AppController;
import com.cyrimex.trustmile.helpers.CommonDef;
import com.cyrimex.trustmile.helpers.CommonMethods;
import com.cyrimex.trustmile.helpers.SharedPreference;
import com.cyrimex.trustmile.helpers.UrlHelper;
import com.cyrimex.trustmile.interfaces.AsyncInterfaceString;
import com.cyrimex.trustmile.objects.GeoAddress;
import com.cyrimex.trustmile.services.AreWeThereIntentService;
import com.cyrimex.trustmile.services.GPSTracker;
import com.cyrimex.trustmile.views.TextViewTypeFaced;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own callback for the Play services client, the fence request result, the switch and
 * the geocode request, so all of these report back to methods of this class.
 */
public class CoolStuff extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>,
        CompoundButton.OnCheckedChangeListener, AsyncInterfaceString {

    public static final String TAG = CoolStuff.class.getSimpleName();
    /**
     * Static, so every instance of this screen shares it. It keeps the GPS settings alert from
     * showing more than once, and nothing in this class sets it back to false.
     */
    public static boolean isGpsAlertAlreadyShowing = false;
    ImageButton ibtnAction, ibtnBack;
    /**
     * headers is rebuilt by each server request's getHeaders, so it holds the headers built most
     * recently.
     */
    HashMap<String, String> params, headers;
    Switch geoSwitch;
    TextViewTypeFaced errorToastMsg, tvShowLocation, tvHomeStatus;
    ImageView errorImg;
    LinearLayout llErrorToast;
    /**
     * Filled from SharedPreference by checkForAddress. lat and lng are the saved home coordinates
     * as text, latitude and longitude hold the last geocode result, and geoBtnStatus is the "True"
     * or "False" value sent by the next preference update.
     */
    String geoBtnStatus, btnStatus, userEmail, userLocation, lat,
            lng, userHomeStatus, updatedLatitude, updatedLongitude, country,
            countryIsoId, addressLineOne, addressLineTwo, state, city, addressToShow, addressToSearch,
            latitude, longitude;
    /**
     * Created in onCreate and used only to stop GPS when the switch is turned off; the on paths
     * and onResume build their own local trackers.
     */
    GPSTracker gps;
    Double gpsLat, gpsLng;
    /**
     * Posts the delayed collapse of the notification banner.
     */
    Handler handler;
    GeoAddress geoAddress;
    RelativeLayout rlHomeStatus;
    //intent fence var
    AlarmManager am;
    /**
     * Created once, registered in onResume and unregistered in onPause.
     */
    private DataUpdateReceiver dataUpdateReceiver;
    /**
     * The fences handed to addGeofences when the client connects. Every path that adds a fence
     * clears the list first, so it holds at most the single home fence.
     */
    private List<Geofence> myFences = new ArrayList<>();
    private GoogleApiClient googleApiClient;
    /**
     * Set in onConnected and reused from then on by createRequestPendingIntent; until then each
     * call builds a new PendingIntent.
     */
    private PendingIntent geofencePendingIntent = null;
    String errMessage;
    /**
     * isCheckedFromAddress marks a switch change made by switchStatus so that the thank-you banner
     * is skipped. isToSendMyDetails makes the banner's dismissal open the details screen.
     */
    boolean isCheckedFromAddress = false, isAddressAvailable = false,
            isLocationAvailable = false, isToSendMyDetails = false;
    SharedPreference prefs;

    /**
     * HTTP status of the latest response from either server request. parseNetworkResponse writes
     * it before the listener runs, and the listener reads it to decide whether to apply the
     * response.
     */
    private int code = 0;


    /**
     * Handles the back button and the on-screen address. Tapping the address rebuilds
     * addressToShow and addressToSearch from the saved parts and opens the map with the saved lat
     * and lng, not the geocoded ones.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_back:
                    onBackPressed();
                    break;

                case R.id.tv_show_location:
                    getAddress();

                    opener.UserDetailsMap(lat, lng, addressToShow, addressToSearch, "1");
                    break;

            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cool_stuff;
    }

    @Override
    protected String actionBarTitle() {
        return "Cool Stuff";
    }

    @Override
    protected String currentActivity() {
        return "CoolStuff";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs must exist before init, because init and checkForAddress read it at once.
        prefs = new SharedPreference(this);
        gps = new GPSTracker(this);
        handler = new Handler();
        init();
    }

    /**
     * Binds views, shows the stored home status and then runs checkForAddress. The switch listener
     * is attached before that call, so a setChecked from switchStatus that changes the switch also
     * runs onCheckedChanged.
     */
    public void init() {
        ibtnAction = (ImageButton) findViewById(R.id.ibtn_action);
        ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        geoSwitch = (Switch) findViewById(R.id.switch_btn);
        geoSwitch.setOnCheckedChangeListener(this);
        ibtnBack.setOnClickListener(tabClickListener);

        llErrorToast = (LinearLayout) findViewById(R.id.ll_error_toast);
        errorToastMsg = (TextViewTypeFaced) findViewById(R.id.tv_error_msg);
        errorImg = (ImageView) findViewById(R.id.iv_error_img);
        rlHomeStatus = (RelativeLayout) findViewById(R.id.rl_home_status);


        tvHomeStatus = (TextViewTypeFaced) findViewById(R.id.tv_home_status);
        // The stored home status stays on screen until a "geofence" broadcast replaces it.
        tvHomeStatus.setText(prefs.getStringValues(CommonDef.SharedPrefKeys.USER_HOME_STATUS));

        //onscreen address
        tvShowLocation = (TextViewTypeFaced) findViewById(R.id.tv_show_location);
        tvShowLocation.setOnClickListener(tabClickListener);

        checkForAddress();
    }

    /**
     * Reloads the saved address, location and geofence status, derives the two availability flags
     * and hands off to switchStatus. It runs from init and again after every user details reply,
     * so it must cope with being called repeatedly.
     */
    public void checkForAddress() {

        //Get user saved address prefs
        userEmail = prefs.getStringValues(CommonDef.SharedPrefKeys.USER_EMAIL);
        btnStatus = prefs.getStringValues(CommonDef.SharedPrefKeys.geoFenceStatus);
        userLocation = prefs.getStringValues(CommonDef.SharedPrefKeys.userLocation);
        //userLocation is stored as "lat,lng"
        country = prefs.getStringValues(CommonDef.SharedPrefKeys.COUNTRY_NAME);
        countryIsoId = prefs.getStringValues(CommonDef.SharedPrefKeys.COUNTRY_ISO_ID);
        addressLineOne = prefs.getStringValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_ONE);
        addressLineTwo = prefs.getStringValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_TWO);
        state = prefs.getStringValues(CommonDef.SharedPrefKeys.STATE_NAME);
        city = prefs.getStringValues(CommonDef.SharedPrefKeys.CITY);

        //split location in lat lng
        String[] split = userLocation.split(",");
        // For "12.5,-7.25" this gives lat "12.5" and lng "-7.25". With no comma only lat is set
        // and lng keeps its earlier value, and any parts after the second are ignored.
        for (int i = 0; i < split.length; i++) {
            if (i == 0) {
                lat = split[0];
            } else if (i == 1) {
                lng = split[1];
            }
        }

        //check lat lng & address available
        if (userLocation != null && !userLocation.isEmpty()) {
            isLocationAvailable = true;
        } else {
            isLocationAvailable = false;
        }
        // The address counts as available only when line one, city and country are all non-empty;
        // state and line two are optional. If any of the three is null, the flag keeps its earlier
        // value.
        if (addressLineOne != null && country != null && city != null) {
            if (!addressLineOne.isEmpty() && !city.isEmpty() && !country.isEmpty()) {
                isAddressAvailable = true;
            } else {
                isAddressAvailable = false;
            }
        }

        switchStatus();
    }

    //Build the address strings from saved address parts, then get lat-lng for the address (API CALL)
    private void getLatLng() {

        // Picks one of four address shapes depending on whether state and line two are non-empty,
        // fills addressToShow and addressToSearch, and sends the joined string to the geocoder,
        // whose reply reaches findLatLngFromAddress. For example, line one "L1", city "C", country
        // "N", ISO id "I", with no state and no line two, gives addressToSearch "L1,C,N" and
        // addressToShow "L1 C N,I". Nothing happens when line one, city or country is empty.
        if (!addressLineOne.isEmpty() && !city.isEmpty() && !country.isEmpty()) {
            if (!state.isEmpty() && state != null) {
                if (!addressLineTwo.isEmpty() && addressLineTwo != null) {
                    try {
                        addressToSearch = addressLineTwo + "," + addressLineOne + "," +
                                city + "," + state + "," + country;
                        addressToShow = addressLineOne + " " + city + " " + country + "," +
                                countryIsoId;

                        getGeocodeFromAddress(addressLineTwo + "," + addressLineOne + "," +
                                city + "," + state + "," + country);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        addressToSearch = addressLineOne + "," + city + "," + state +
                                "," + country;
                        addressToShow = addressLineOne + " " + city + " " + country + "," + countryIsoId;

                        getGeocodeFromAddress(addressLineOne + "," + city + "," + state + "," +
                                country);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (!addressLineTwo.isEmpty() && addressLineTwo != null) {
                    try {
                        addressToSearch = addressLineTwo + "," + addressLineOne + "," +
                                city + "," + country;
                        addressToShow = addressLineOne + " " + city + " " + country + "," +
                                countryIsoId;

                        // In this branch the geocoded string puts line one before line two, while
                        // addressToSearch puts line two first.
                        getGeocodeFromAddress(addressLineOne + "," +
                                addressLineTwo + "," + city + "," + country);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        addressToSearch = addressLineOne + "," + city + "," + country;
                        addressToShow = addressLineOne + " " + city + " " + country + "," + countryIsoId;

                        getGeocodeFromAddress(addressLineOne + "," + city + "," + country);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //getAddressforShow
    private void getAddress() {
        // Builds the same two strings as getLatLng for the same four cases but sends no request,
        // so the map can open at once with the saved coordinates.
        if (!addressLineOne.isEmpty() && !city.isEmpty() && !country.isEmpty()) {
            if (!state.isEmpty() && state != null) {
                if (!addressLineTwo.isEmpty() && addressLineTwo != null) {
                    addressToSearch = addressLineTwo + "," + addressLineOne + "," +
                            city + "," + state + "," + country;
                    addressToShow = addressLineOne + " " + city + " " + country
                            + "," + countryIsoId;
                } else {
                    addressToSearch = addressLineOne + "," + city + "," + state
                            + "," + country;
                    addressToShow = addressLineOne + " " + city + " " + country + ","
                            + countryIsoId;
                }
            } else if (!addressLineTwo.isEmpty() && addressLineTwo != null) {
                addressToSearch = addressLineTwo + "," + addressLineOne + ","
                        + city + "," + country;
                addressToShow = addressLineOne + " " + city + " " + country + ","
                        + countryIsoId;
            } else {
                addressToSearch = addressLineOne + "," + city + "," + country;
                addressToShow = addressLineOne + " " + city + " " + country + ","
                        + countryIsoId;
            }
        }
    }

    /**
     * URL-encodes the whole address as UTF-8, so commas become %2C and spaces become +, then
     * appends it to the geocode base URL and sends a GET through VolleyStringRequest tagged 12.
     * That tag is how processFinishString routes the reply to findLatLngFromAddress.
     */
    private void getGeocodeFromAddress(String address) throws UnsupportedEncodingException {
        String PLACES_API_BASE = UrlHelper.geocode + "address="
                + URLEncoder.encode(address, "utf8");

        System.out.println("GeocodeUrl" + PLACES_API_BASE);

        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("key", "value");
        VolleyStringRequest vsr = new VolleyStringRequest(this, Request.Method.GET, params,
                PLACES_API_BASE, headers, false, 12);
        vsr.asyncInterfaceString = this;
        vsr.stringRequest();
    }

    /**
     * Only tag 12 is handled; a reply carrying any other tag is dropped.
     */
    @Override
    public void processFinishString(String result, int serviceCallFor, int responseCode) {
        switch (serviceCallFor) {
            case 12:
                findLatLngFromAddress(result, responseCode);
                break;
        }
    }

    /**
     * When status is "OK", reads the first result's geometry.location, keeps the coordinates as
     * text in latitude and longitude for the next preference update, and opens the map with them.
     * Any other status does nothing. A missing field raises JSONException, which is only printed.
     */
    public void findLatLngFromAddress(String result, int responseCode) {
        System.out.println("LAT-LNG=>" + result);
        try {
            JSONObject joResult = new JSONObject(result);
            if (joResult.getString("status").equals("OK")) {
                JSONObject jObjLocation = joResult.getJSONArray("results").getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("location");
                latitude = jObjLocation.getString("lat");
                longitude = jObjLocation.getString("lng");
                System.out.println("lat=" + latitude);
                System.out.println("lng=" + longitude);

                opener.UserDetailsMap(latitude, longitude, addressToShow, addressToSearch, "1");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings the switch in line with the saved status. For "True" in any letter case, with an
     * address, a saved location and GPS, it checks the switch and registers the fence. With an
     * address but no saved location it geocodes the address instead, and with no address it
     * changes nothing. Any other saved value stores "False", unchecks the switch and hides the
     * home status row.
     */
    public void switchStatus() {
        if (btnStatus.equalsIgnoreCase("True")) {
            if (isAddressAvailable) {
                if (isLocationAvailable) {
                    GPSTracker gps = new GPSTracker(this);
                    if (gps.canGetLocation()) {
                        prefs.setKeyValues(CommonDef.SharedPrefKeys.geoFenceStatus, "True");
                        // Set before setChecked so that, if the switch changes, onCheckedChanged
                        // skips the thank-you banner.
                        isCheckedFromAddress = true;
                        // When the switch was off, this also runs onCheckedChanged, which builds
                        // and monitors the fence and sends the preferences. The lines below then
                        // build the fence a second time and replace that client.
                        geoSwitch.setChecked(true);
                        rlHomeStatus.setVisibility(View.VISIBLE);

                        if (userLocation != null || !userLocation.isEmpty()) {

                            // The radius 150.0F is in metres. lat and lng come from the saved
                            // "lat,lng" string, so a part that is not a number throws
                            // NumberFormatException here.
                            geoAddress =
                                    new GeoAddress(userEmail, new LatLng(Double.valueOf(lat),
                                            Double.valueOf(lng)), 150.0F);
                            // The home fence replaces the one an earlier call added.
                            myFences.clear();
                            addFence(geoAddress);

                            monitorFences(myFences);
                        }
                    } else {
                        if (!isGpsAlertAlreadyShowing) {
                            gps.showSettingsAlert();
                            isGpsAlertAlreadyShowing = true;
                        }
                    }
                } else {
                    getLatLng();
                }
            }
        } else {
            //change from true to false
            prefs.setKeyValues(CommonDef.SharedPrefKeys.geoFenceStatus, "False");
            // setChecked(false) runs onCheckedChanged only if the switch was on; that off path
            // also shows the opt-out banner and sends "False" to the server.
            geoSwitch.setChecked(false);
            rlHomeStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Handles both user taps and setChecked calls from this class. Turning on needs an address, a
     * saved location and GPS: with all three it registers the fence and PUTs the status. With no
     * saved location it geocodes instead, and with no GPS or no address it unchecks the switch
     * again. Turning off stores and sends "False", stops the alarm and removes the fences.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (isAddressAvailable) {
                if (isLocationAvailable) {
                    GPSTracker gps = new GPSTracker(this);
                    if (gps.canGetLocation()) {
                        Log.e(TAG, "Geofence is on");
                        rlHomeStatus.setVisibility(View.VISIBLE);
                        prefs.setKeyValues(CommonDef.SharedPrefKeys.geoFenceStatus, "True");
                        geoBtnStatus = "True";

                        // These readings are only logged; the fence uses the saved lat and lng.
                        gpsLat = gps.getLatitude(); // returns latitude
                        gpsLng = gps.getLongitude(); // returns longitude

                        Log.d("Location:", gpsLat + "," + gpsLng);

                        if (!isCheckedFromAddress) {
                            errMessage = "Thank you for participating in our Courier Honesty Service";
                            setToastNotification("green");
                        }

                        if (userLocation != null || !userLocation.isEmpty()) {

                            geoAddress =
                                    new GeoAddress(userEmail, new LatLng(Double.valueOf(lat),
                                            Double.valueOf(lng)), 150.0F);
                            myFences.clear();
                            addFence(geoAddress);

                            monitorFences(myFences);
                        }

                        // Sends geoBtnStatus "True" and the location to the server; the saved
                        // location in prefs changes only when that request returns 200.
                        setUserPreferences();
                    } else {
                        if (!isGpsAlertAlreadyShowing) {
                            gps.showSettingsAlert();
                            isGpsAlertAlreadyShowing = true;
                        }
                        // Unchecking here runs onCheckedChanged again through the off path, which
                        // stores "False" and shows the opt-out banner.
                        geoSwitch.setChecked(false);
                        rlHomeStatus.setVisibility(View.GONE);
                    }
                } else {
                    getLatLng();
                }
            } else {
                // This runs the off path first, so its opt-out banner and "False" update happen
                // before the red message below replaces the banner text.
                geoSwitch.setChecked(false);
                errMessage = "Please provide user address first";
                setToastNotification("red");
                // Set after the banner is shown; the banner's runnable or tap reads it later, so
                // dismissing the banner still opens the details screen.
                isToSendMyDetails = true;

            }
        } else {
            Log.e(TAG, "Geofence is off");
            rlHomeStatus.setVisibility(View.GONE);
            prefs.setKeyValues(CommonDef.SharedPrefKeys.geoFenceStatus, "False");
            geoBtnStatus = "False";
            // Cleared so that a later tap that turns the switch on shows the thank-you banner.
            isCheckedFromAddress = false;
            setUserPreferences();
            errMessage = "You have been successfully opted-out of our Courier Honesty service";
            setToastNotification("green");

            // The 10 second alarm is cancelled whichever screen set it. The fences go only when
            // monitorFences has built a client. gps here is the field created in onCreate, not the
            // local instance.
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(getRequestPendingIntent());
            if (googleApiClient != null) {
                if (googleApiClient.isConnected())
                    LocationServices.GeofencingApi.removeGeofences(googleApiClient, getRequestPendingIntent());
                googleApiClient.disconnect();
                googleApiClient = null;
                myFences.clear();
                gps.stopUsingGPS();
            }
        }
    }

    /**
     * Builds a circular fence at the place's coordinates that reports both entering and leaving
     * and never expires, and appends it to myFences. A radius of zero or less adds nothing, which
     * leaves the list empty for monitorFences.
     */
    private void addFence(GeoAddress place) {
        if (place.getFenceRadius() <= 0) {
            return;
        }

        Geofence geofence = new Geofence.Builder()
                .setCircularRegion(place.getCoordinates().latitude,
                        place.getCoordinates().longitude,
                        place.getFenceRadius())
                .setRequestId(place.getTitle())
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                        | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
        myFences.add(geofence);
    }

    /**
     * Throws if the list is empty. Otherwise it drops any earlier client and builds a new one; the
     * fences are sent only in onConnected, once connect() succeeds. The parameter shadows the
     * field, and every caller passes the field itself.
     */
    private void monitorFences(List<Geofence> myFences) {
        if (myFences.isEmpty()) {
            throw new RuntimeException("No fences to monitor. Call addPlaceMarker() First.");
        }

        // Create the Google API Client, in place of the one an earlier call connected
        if (googleApiClient != null)
            googleApiClient.disconnect();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Connect to the Google API client
        googleApiClient.connect();
    }

    // Get a PendingIntent containing the request to add a new Geofence
    public PendingIntent getRequestPendingIntent() {
        return createRequestPendingIntent();
    }

    // Get a PendingIntent that handles new Geofence transition events
    private PendingIntent createRequestPendingIntent() {
        // If a PendingIntent already exists
        if (null != geofencePendingIntent) {
            // Return the PendingIntent
            return geofencePendingIntent;
            // If no PendingIntent exists
        } else {
            // The saved lat and lng travel with the intent as extras.
            Intent intent = new Intent(this, AreWeThereIntentService.class);
            intent.putExtra("lat", lat);
            intent.putExtra("lng", lng);
            // Extras take no part in PendingIntent matching, so any intent built here with this
            // action and request code matches an earlier one. That lets the off path cancel the
            // alarm and remove the fences, and FLAG_UPDATE_CURRENT replaces the lat and lng extras
            // with the current values.
            intent.setAction("geofence_transition_action");
            // Broadcast PendingIntent used for geofence transitions
            return PendingIntent.getBroadcast(this, R.id.geofence_transition_intent, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    @Override
    public void onBackPressed() {
        // Delegates to opener instead of the default finish.
        opener.Back();
    }

    /**
     * Runs after connect() succeeds. It caches the PendingIntent and sends myFences to the
     * geofencing API with it; the result arrives in onResult.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Get the PendingIntent for the notification request to the interface
        geofencePendingIntent = getRequestPendingIntent();
        if (null != googleApiClient) {
            // Check if the client is connected
            if (googleApiClient.isConnected()) {
                //Start the Geofence monitoring request
                PendingResult<Status> monitorResult = LocationServices.GeofencingApi.addGeofences(
                        googleApiClient,
                        myFences, // List containing Geofence objects
                        geofencePendingIntent // Pending intent used for the transitions
                );
                monitorResult.setResultCallback(this); // Register a method to catch results

                //repeat the pending intent every 10 seconds
                am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // A wake-up alarm fires the same broadcast now and then every 10000 ms,
                // independent of fence transitions, until the off path cancels it.
                am.setRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis(),
                        10000,
                        geofencePendingIntent);

            } else {
                // Reached only if this callback runs while the client reports not connected. It
                // asks to connect again and waits for the next onConnected.
                Log.d(TAG, "can not connect yet: Re-connecting");
                googleApiClient.connect();
            }
        }
    }

    /**
     * Reconnects at once; onConnected then adds the fences and sets the alarm again.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.e(TAG, "Connecting to GoogleApiClient suspended.");
        googleApiClient.connect();
    }

    /**
     * Only logs, so no fences are registered until something calls connect again, as onStart does.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Connecting to GoogleApiClient failed.");
    }

    /**
     * Receives the result of addGeofences from onConnected; both outcomes are only logged.
     */
    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            String toastMessage;
            toastMessage = "Success: We Are Monitoring Our Fences";
            Log.e(TAG, toastMessage);
        } else {
            String toastMessage;
            toastMessage = "Error: We Are NOT Monitoring Our Fences";
            Log.e(TAG, toastMessage);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart(): connecting");
        // Reconnects a client that monitorFences built earlier; before the first fence request the
        // field is null and nothing happens.
        if (googleApiClient != null)
            googleApiClient.connect();
    }

    /**
     * The client stays connected while the screen is stopped. It is disconnected only in
     * onDestroy, in the off path, or when monitorFences replaces it.
     */
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop(): dis-connecting");
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy(): dis-connecting");
        super.onDestroy();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause(): dis-connecting");
        super.onPause();
        // Pairs with the registration in onResume, so home status updates arrive only while this
        // screen is in the foreground.
        if (dataUpdateReceiver != null)
            unregisterReceiver(dataUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is created once and registered again on every resume, matching the
        // unregister in onPause.
        if (dataUpdateReceiver == null)
            dataUpdateReceiver = new DataUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter("geofence");
        registerReceiver(dataUpdateReceiver, intentFilter);

        // This tracker only checks GPS and logs a reading; the fence does not use it.
        GPSTracker gps = new GPSTracker(this);
        if (gps.canGetLocation()) {

            Double latitude = gps.getLatitude(); // returns latitude
            Double longitude = gps.getLongitude(); // returns longitude

            Log.d("Location:", latitude + "," + longitude);
        } else {
            if (!isGpsAlertAlreadyShowing) {
                gps.showSettingsAlert();
                isGpsAlertAlreadyShowing = true;
            }
        }
        // Every resume refetches the account. Its reply ends in checkForAddress, so the switch is
        // re-synced with the server's values.
        fetchUserDetails();
    }

    /**
     * Fills and colours the banner from errMessage, which callers must set first, for "red" or
     * "green"; any other status keeps the banner's current look but still expands it. The switch
     * stays disabled until the banner collapses after 3000 ms or on a tap. The collapse opens the
     * details screen when isToSendMyDetails is set.
     */
    private void setToastNotification(String status) {
        if (status.equalsIgnoreCase("red")) {
            errorToastMsg.setText(errMessage);
            errorImg.setImageResource(R.drawable.ic_alert_icon);
            llErrorToast.setBackgroundResource(R.color.red);
        } else if (status.equalsIgnoreCase("green")) {
            errorToastMsg.setText(errMessage);
            errorImg.setImageResource(R.drawable.ic_checked_active);
            llErrorToast.setBackgroundResource(R.color.toast_green);
        }
        CommonMethods.expand(llErrorToast);

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CommonMethods.collapse(llErrorToast);
                geoSwitch.setEnabled(true);
                if (isToSendMyDetails) {
                    opener.MyDetails();
                    isToSendMyDetails = false;
                }
            }
        };

        geoSwitch.setEnabled(false);
        handler.postDelayed(runnable, 3000);
        // Each call replaces the click listener, so a tap cancels only the runnable from the
        // latest call; a runnable posted by an earlier call still runs after its own delay.
        llErrorToast.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //cancel runnable
                handler.removeCallbacks(runnable);
                CommonMethods.collapse(llErrorToast);
                geoSwitch.setEnabled(true);
                if (isToSendMyDetails) {
                    opener.MyDetails();
                    isToSendMyDetails = false;
                }
            }
        });
    }

    /**
     * The task only queues a Volley request, and the reply arrives later through that request's
     * listeners.
     */
    public void setUserPreferences() {
        new loadUserPreferencesInBackground().execute();
    }

    public void fetchUserDetails() {
        new loadUserDetailsInBackground().execute();
    }

    /**
     * doInBackground builds the JSON body and queues a PUT. The null it returns is not the
     * server's reply, and onPostExecute does nothing with it.
     */
    public class loadUserPreferencesInBackground extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(Void... voids) {

            // The body has the shape
            // {"userPreferences":{"values":[{"value":"True","key":"courierHonesty"},{"value":"12.5,-7.25","key":"userLocation"}]}},
            // with geoBtnStatus and the coordinates read when this task runs.
            JSONObject obj = new JSONObject();

            JSONObject objA = new JSONObject();
            JSONObject objB = new JSONObject();
            JSONObject objC = new JSONObject();
            JSONArray jArrKeyValues = new JSONArray();
            try {
                objB.put("value", geoBtnStatus);
                objB.put("key", "courierHonesty");

                // Without a saved location, the geocoded coordinates are used. If no geocode has
                // completed, both are null and the location is sent and stored as "".
                if (isLocationAvailable) {
                    objC.put("value", lat + "," + lng);
                    objC.put("key", "userLocation");
                    updatedLatitude = lat;
                    updatedLongitude = lng;
                } else {
                    objC.put("value", latitude == null ? "" : latitude + "," + longitude);
                    objC.put("key", "userLocation");
                    updatedLatitude = latitude;
                    updatedLongitude = longitude;
                }

                jArrKeyValues.put(objB);
                jArrKeyValues.put(objC);

                objA.put("values", jArrKeyValues);
                obj.put("userPreferences", objA);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // On a 200 reply, geoBtnStatus and the location from updatedLatitude and
            // updatedLongitude are written to prefs, using "" when the latitude is null. Errors
            // are only logged.
            JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.PUT, UrlHelper.user_detail_put, obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (code == 200) {

                                String res = response.toString();
                                Log.d("setUserPrefs=" + geoBtnStatus, "SUCCESS," + res);
                                prefs.setKeyValues(CommonDef.SharedPrefKeys.geoFenceStatus, geoBtnStatus);
                                prefs.setKeyValues(CommonDef.SharedPrefKeys.userLocation, updatedLatitude == null ? "" : updatedLatitude + "," + updatedLongitude);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("volley_error", "Error: " + error.getMessage());


                }
            }) {

                @Override
                public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // Runs before onResponse and stores the status in the shared code field that
                    // onResponse checks.
                    if (response != null)
                        code = response.statusCode;
                    return super.parseNetworkResponse(response);
                }

                // Every attempt sends the API key saved in prefs along with a JSON content type.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    headers = new HashMap<>();
                    headers.put("X-Consumer-apiKey", prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
                    headers.put("content-type", "application/json");
                    return headers;
                }

            };
            // Each attempt waits SOCKET_TIME_OUT, with one retry and a backoff multiplier of 1.0,
            // so there are at most two attempts with the same timeout.
            RetryPolicy policy = new DefaultRetryPolicy(CommonDef.SOCKET_TIME_OUT,
                    1,
                    1.0f);
            stringRequest.setRetryPolicy(policy);
            AppController.getInstance().addToRequestQueue(stringRequest);
            return null;
        }


    }

    /**
     * Queues a GET for the account. The reply handler stores the account's address, preferences
     * and installation fields in prefs and then calls checkForAddress.
     */
    public class loadUserDetailsInBackground extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }


        @Override
        protected String doInBackground(Void... voids) {

            // One-element arrays let the anonymous listener assign these locals, which it could
            // not do with plain local variables.
            final JSONObject[] jObjResult = new JSONObject[1];
            final JSONObject[] jObjAccount = new JSONObject[1];
            final JSONObject[] jObjAccAddress = new JSONObject[1];
            final JSONObject[] jObjInstallationInfo = new JSONObject[1];
            final JSONObject[] jObjUserPreferences = new JSONObject[1];
            final JSONArray[] jArrValues = new JSONArray[1];


            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    UrlHelper.user_detail, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("User_details", response.toString());
                    try {
                        // Parsing goes ahead only when parseNetworkResponse recorded 200.
                        if (code == 200) {
                            jObjResult[0] = new JSONObject(response);
                            jObjAccount[0] = jObjResult[0].getJSONObject("account");
                            String fullName = jObjAccount[0].getString("fullName");
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.FULL_NAME, fullName);


                            // Walks the account's keys, so accountAddress and userPreferences are
                            // handled only when present. Each getString inside throws
                            // JSONException for a missing field, which ends the parse of the rest
                            // of the account.
                            Iterator<String> iter = jObjAccount[0].keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                Log.d("KEY", key);
                                if (key.equals("accountAddress")) {
                                    jObjAccAddress[0] = jObjAccount[0].getJSONObject("accountAddress");
                                    String countryCode = jObjAccAddress[0].getString("countryCode");
                                    String suburb = jObjAccAddress[0].getString("suburb");
                                    String state = jObjAccAddress[0].getString("state");
                                    String phoneNumber = jObjAccAddress[0].getString("phoneNumber");
                                    String postcode = jObjAccAddress[0].getString("postcode");
                                    String addressLine1 = jObjAccAddress[0].getString("addressLine1");
                                    String addressLine2 = jObjAccAddress[0].getString("addressLine2");

                                    String countryIdName = CommonMethods.getCountryName(CoolStuff.this, countryCode);

                                    // The country lookup must return "name,id". Without a comma,
                                    // split[1] throws ArrayIndexOutOfBoundsException, which the
                                    // JSONException catch below does not handle.
                                    String[] split = countryIdName.split(",");

                                    String countryName = split[0];
                                    String countryId = split[1];

                                    // The state name is looked up with the country id taken from
                                    // the lookup string.
                                    String stateName = CommonMethods.getStateName(CoolStuff.this, state, countryId);

                                    if (countryName != null) {
                                        prefs.setKeyValues(CommonDef.SharedPrefKeys.COUNTRY_NAME, countryName);
                                    } else {
                                        prefs.setKeyValues(CommonDef.SharedPrefKeys.COUNTRY_NAME, "");
                                    }
                                    if (stateName != null) {
                                        prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_NAME, stateName);
                                    } else {
                                        prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_NAME, "");
                                    }
                                    if (suburb != null) {
                                        prefs.setKeyValues(CommonDef.SharedPrefKeys.CITY, suburb);
                                    } else {
                                        prefs.setKeyValues(CommonDef.SharedPrefKeys.CITY, "");
                                    }
                                    prefs.setKeyValues(CommonDef.SharedPrefKeys.PHONE_NUMBER, phoneNumber);
                                    prefs.setKeyValues(CommonDef.SharedPrefKeys.POST_CODE, postcode);
                                    prefs.setKeyValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_ONE, addressLine1);
                                    prefs.setKeyValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_TWO, addressLine2);

                                }
                                // Only the courierHonesty and userLocation entries are kept,
                                // stored as geoFenceStatus and userLocation; other keys in values
                                // are ignored.
                                if (key.equals("userPreferences")) {
                                    jObjUserPreferences[0] = jObjAccount[0].getJSONObject("userPreferences");
                                    jArrValues[0] = jObjUserPreferences[0].getJSONArray("values");
                                    for (int i = 0; i < jArrValues[0].length(); i++) {
                                        JSONObject jObjS = jArrValues[0].getJSONObject(i);

                                        Iterator<String> iter1 = jObjS.keys();
                                        while (iter1.hasNext()) {
                                            String keyS = iter1.next();
                                            Log.d("KEYS", keyS);
                                            if (keyS.equals("key")) {
                                                if (jObjS.getString("key").equals("courierHonesty")) {
                                                    prefs.setKeyValues(CommonDef.SharedPrefKeys.geoFenceStatus,
                                                            jObjS.getString("value"));
                                                    Log.d("geoButtonStatus", jObjS.getString("value"));
                                                } else if (jObjS.getString("key").equals("userLocation")) {
                                                    prefs.setKeyValues(CommonDef.SharedPrefKeys.userLocation,
                                                            jObjS.getString("value"));
                                                }
                                            }

                                        }

                                    }

                                }

                            }
                            // installationInformation is read unconditionally, so an account
                            // without it throws JSONException here, after the address and
                            // preferences have already been saved.
                            jObjInstallationInfo[0] = jObjAccount[0].getJSONObject("installationInformation");
                            String OSType = jObjInstallationInfo[0].getString("OSType");
                            String OSMinorVersion = jObjInstallationInfo[0].getString("OSMinorVersion");
                            String DeviceIdentifier = jObjInstallationInfo[0].getString("DeviceIdentifier");
                            String ApplicationVersion = jObjInstallationInfo[0].getString("ApplicationVersion");
                            String OSMajorVersion = jObjInstallationInfo[0].getString("OSMajorVersion");

                            prefs.setKeyValues(CommonDef.SharedPrefKeys.OS_TYPE, OSType);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.OS_MIN_VERSION, OSMinorVersion);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.OS_MAX_VERSION, OSMajorVersion);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.DEVICE_IDENTIFIER, DeviceIdentifier);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.APP_VERSION, ApplicationVersion);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Called after the try, so it runs even when the status was not 200 or parsing
                    // stopped early; the switch is then re-synced from whatever prefs hold.
                    checkForAddress();
                }
            }, new Response.ErrorListener() {
                // Errors are only logged and checkForAddress is not called, so the screen keeps
                // the values loaded by init.
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NoConnectionError) {
                        VolleyLog.d("MyDetail_volley_error", "Error: " + error.getMessage());

                    } else if (error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;
                        VolleyLog.d("MyDetail_volley_error", "Status_code: " + statusCode);

                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    System.out.println("Headers: " + (headers != null ? headers.keySet() : null));
                    headers = new HashMap<>();
                    headers.put("X-Consumer-apiKey", prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
                    headers.put("content-type", "application/json");
                    return headers;
                }

                @Override
                public Response<String> parseNetworkResponse(NetworkResponse response) {

                    if (response != null) {
                        VolleyLog.d("MyDetail_volley_error", "Network_response: " + response);
                        // Records the status in the shared code field before onResponse reads it.
                        code = response.statusCode;
                    }
                    return super.parseNetworkResponse(response);
                }
            };

            RetryPolicy policy = new DefaultRetryPolicy(CommonDef.SOCKET_TIME_OUT,
                    1,
                    1.0f);
            stringRequest.setRetryPolicy(policy);
            AppController.getInstance().addToRequestQueue(stringRequest);

            return null;
        }


    }

    //Updates the home status shown from geofence broadcasts
    private class DataUpdateReceiver extends BroadcastReceiver {
        /**
         * Expects action "geofence" with a "msg" extra of "true" or "false"; any other msg leaves
         * the label and userHomeStatus unchanged. The text is only displayed, not saved, so init
         * shows the stored USER_HOME_STATUS next time.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("geofence")) {
                String check = intent.getStringExtra("msg");
                if (check.equals("true")) {
                    userHomeStatus = "AT HOME";
                    tvHomeStatus.setText(userHomeStatus);
                } else if (check.equals("false")) {
                    userHomeStatus = "NOT AT HOME";
                    tvHomeStatus.setText(userHomeStatus);
                }
                Log.e(TAG, userHomeStatus);
            }
        }
    }


}
