/*
 * An activity that shows a map with a draggable marker and a 150-meter circle, first centred on
 * the latitude and longitude passed in the intent, and lets the user move that point by searching
 * an address or dragging the marker. A search sends a geocode string request (code 12), whose
 * first result redraws the map and becomes the fallback point in latitude and longitude. The home
 * button sends a PUT of user preferences (code 20) carrying the dragged point if there is one,
 * otherwise that fallback point; only a 200 reply stores the point in prefs and navigates on
 * according to flag. A reverse-geocode request (code 13) fills the address fields, which
 * postUserDetails (code 11) sends and loadUserDetails stores on success. Every failure status
 * shows a timed error panel that disables the home button and search field until it collapses.
 */
package com.cyrimex.trustmile.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.asyncTasks.VolleyRequest;
import com.cyrimex.trustmile.asyncTasks.VolleyStringRequest;
import com.cyrimex.trustmile.helpers.CommonDef;
import com.cyrimex.trustmile.helpers.CommonMethods;
import com.cyrimex.trustmile.helpers.Opener;
import com.cyrimex.trustmile.helpers.UrlHelper;
import com.cyrimex.trustmile.interfaces.AsyncInterface;
import com.cyrimex.trustmile.interfaces.AsyncInterfaceString;
import com.cyrimex.trustmile.objects.MyMarkerData;
import com.cyrimex.trustmile.services.GPSTracker;
import com.cyrimex.trustmile.views.ButtonTypeFaced;
import com.cyrimex.trustmile.views.TextViewTypeFaced;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsMap extends BaseActivity implements GoogleMap.OnMarkerDragListener, AsyncInterfaceString, AsyncInterface {
    List<MyMarkerData> myMarkerDatas;
    ButtonTypeFaced btnGoToHome;
    EditText searchBtn;
    TextViewTypeFaced errorToastMsg;
    LinearLayout llErrorToast;
    ImageView errorImg;
    ImageButton ibtnBack;
    /**
     * lat and lng start as the intent's strings and are overwritten by a successful search; flag
     * chooses where the back button and a successful save navigate, "0" or "1".
     */
    String showVenue, searchVenue, lat, lng, flag;
    GPSTracker gps;
    Opener opener;
    Handler handler;
    /**
     * Filled by the code-13 reverse-geocode reply and read by postUserDetails and loadUserDetails;
     * countryId starts as "" so a state lookup made before any country component was parsed gets
     * an empty id.
     */
    private String addressLineOne, addressLineTwo, city, countryName, countryIsoId, stateName, stateIsoId, countryId = "", postCode, phoneNumber, fullName;
    ImageButton ibtnAction;
    /**
     * Copy of the point sent by setUserPreferences, kept so loadSetUserPrefs stores exactly what
     * was sent even if lastDragLocation changes before the reply.
     */
    public double updatedLatitude, updatedLongitude;
    /**
     * Static, so the value is shared by every instance of this activity; set in init and replaced
     * by a successful search, and setUpMap always centres on it.
     */
    private static LatLng mapEnterLocation;
    private static LatLng mapDeviceLocation;
    /**
     * Null until the first drag ends; when set it takes precedence over latitude/longitude in
     * setUserPreferences.
     */
    LatLng lastDragLocation;
    public double latitude;
    public double longitude;
    /**
     * Holds only the most recently added circle, which is the one a drag start or a search
     * removes.
     */
    private Circle mCircle;
    private GoogleMap map;
    private Marker mMarker;
    private String errMessage;

    /**
     * Shared by the home and back buttons; the view id picks the action.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_go_to_home:
                    // Navigation does not happen here but in loadSetUserPrefs, and only after a
                    // 200 reply.
                    setUserPreferences();
                    break;
                
                case R.id.ibtn_back:
                    onBackPressed();
                    break;

            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_details_map;
    }

    @Override
    protected String actionBarTitle() {
        return "LOCATION";
    }

    @Override
    protected String currentActivity() {
        return "UserDetailsMap";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opener and handler are created before init so onBackPressed and setToastNotification
        // find them set.
        opener = new Opener(UserDetailsMap.this);
        handler = new Handler();
        gps = new GPSTracker(UserDetailsMap.this);
        myMarkerDatas = new ArrayList<>();

        init();
    }

    public void init() {
        // The "latitude" and "longitude" extras must be numeric strings: they are parsed by
        // Double.valueOf below and by Double.parseDouble in onResume, which throw on null or
        // non-numeric text.
        lat = getIntent().getStringExtra("latitude");
        lng = getIntent().getStringExtra("longitude");
        showVenue = getIntent().getStringExtra("showVenue");
        searchVenue = getIntent().getStringExtra("searchVenue");
        flag = getIntent().getStringExtra("flag");
        errorToastMsg = (TextViewTypeFaced) findViewById(R.id.tv_error_msg);
        llErrorToast = (LinearLayout) findViewById(R.id.ll_error_toast);
        errorImg = (ImageView) findViewById(R.id.iv_error_img);
        btnGoToHome = (ButtonTypeFaced) findViewById(R.id.btn_go_to_home);
        btnGoToHome.setOnClickListener(tabClickListener);
        ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        ibtnBack.setOnClickListener(tabClickListener);
        searchBtn=(EditText)findViewById(R.id.et_search);
        // The field starts with the showVenue text, and a reverse-geocode reply later replaces it.
        searchBtn.setText(showVenue);

        // Must be set before setUpMap, which draws the marker and circle at this point.
        mapEnterLocation = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
        Log.d("lat-lng",lat+","+lng);

        setUpMap();

        // Tapping the left drawable of the search field geocodes the entered text
        searchBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false hands the touch on to the EditText, so ordinary taps still place
                // the cursor; only an ACTION_UP on the drawable is consumed.
                boolean returntTrue = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Compares the raw screen x of the release with the width of the left compound
                    // drawable (index 0); with a 48-pixel icon, a release at x 30 searches and one
                    // at x 200 falls through to normal editing.
                    if (event.getRawX() <= (searchBtn.getCompoundDrawables()[0].getBounds().width())) {
                        CommonMethods.hideSoftKeyboard(UserDetailsMap.this);

                        try {
                            // UnsupportedEncodingException is only logged, so the map stays as it
                            // was.
                            getGeocodeFromAddress(searchBtn.getText().toString().trim());

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else returntTrue = false;
                } else returntTrue = false;
                return returntTrue;
            }
        });

    }

    /**
     * Also called after a search has cleared the map, so each call re-adds the marker and circle
     * at mapEnterLocation and re-registers the same drag listener; the camera jumps to zoom 15,
     * then the zoom is animated to 15 over 2000 ms.
     */
    public void setUpMap() {
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        map.setOnMarkerDragListener(this);
        drawMarkerWithCircle(mapEnterLocation, "Current Location");
        map.setMyLocationEnabled(true);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapEnterLocation, 15));
        map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
    }

    @Override
    public void onBackPressed() {
        // Any flag other than "0" or "1" does nothing, because super.onBackPressed is not called.
        if (flag.equalsIgnoreCase("0")) {
            opener.MyDeliveries("userDetails");
        } else if (flag.equalsIgnoreCase("1")) {
            opener.CoolStuff();
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // The marker follows the finger during the drag; the circle is removed here and redrawn at
        // the drop point in onMarkerDragEnd.
        mCircle.remove();
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The point stored here is the one setUserPreferences sends.
        lastDragLocation = marker.getPosition();
        Log.d("LastDragLocation", String.valueOf(lastDragLocation));
        CommonMethods.hideSoftKeyboard(UserDetailsMap.this);
        updateMarkerWithCircle(marker.getPosition(), "Current Location");
    }

    /**
     * Adds a new circle, replacing the mCircle reference, then moves the existing marker instead
     * of creating a new one.
     */
    private void updateMarkerWithCircle(LatLng position, String m) {
        drawCurrentCircle(position);
        mMarker.setPosition(position);
        mMarker.setTitle(m);
    }

    /**
     * Keeps references to both the circle and the draggable marker so drag handlers and a search
     * can remove them later.
     */
    private void drawMarkerWithCircle(LatLng position, String m) {
        double radiusInMeters = 150;
        CircleOptions circleOptions = new CircleOptions().center(position).radius(radiusInMeters)
                .fillColor(getResources().getColor(R.color.transparent_green)).strokeColor(getResources().getColor(R.color.white)).strokeWidth(8);
        mCircle = map.addCircle(circleOptions);

        MarkerOptions markerOptions = new MarkerOptions().position(position).title(m).draggable(true);
        mMarker = map.addMarker(markerOptions);
    }

    /**
     * A 50-meter light-blue circle whose reference is not kept, so only map.clear() removes it.
     */
    private void drawCircle(LatLng location) {

        CircleOptions options = new CircleOptions();
        options.center(location);
        //Radius in meters
        options.radius(50);
        options.fillColor(getResources().getColor(R.color.light_blue));
        options.strokeColor(getResources().getColor(R.color.white));
        options.strokeWidth(8);
        map.addCircle(options);

    }

    /**
     * Same 150-meter green circle as drawMarkerWithCircle but with no marker.
     */
    private void drawCurrentCircle(LatLng location) {
        double radiusInMeters = 150;
        CircleOptions circleOptions = new CircleOptions().center(location).radius(radiusInMeters)
                .fillColor(getResources().getColor(R.color.transparent_green)).strokeColor(getResources().getColor(R.color.white)).strokeWidth(8);
        mCircle = map.addCircle(circleOptions);
    }

    private void getGeocodeFromAddress(String address
    ) throws UnsupportedEncodingException {
        // URLEncoder uses form encoding, so "10 Main St" becomes "address=10+Main+St".
        String PLACES_API_BASE = UrlHelper.geocode + "address=" + URLEncoder.encode(address, "utf8");
        System.out.println("GeocodeUrl" + PLACES_API_BASE);
        HashMap<String, String> headers = new HashMap<String, String>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ley", "value");
        // Request code 12 is returned with the reply to processFinishString, which routes it to
        // the forward-geocode branch.
        VolleyStringRequest vsr = new VolleyStringRequest(UserDetailsMap.this, Request.Method.GET, params, PLACES_API_BASE, headers, false, 12);

        vsr.asyncInterfaceString = this;
        vsr.stringRequest();
    }

    private void getAddressFromLatLng(double lat1, double long1) throws UnsupportedEncodingException {
        // The doubles are appended as text, so (-33.5, 151.25) gives "latlng=-33.5,151.25"; code
        // 13 routes the reply to the reverse-geocode branch.
        String PLACES_API_BASE = UrlHelper.geocode + "latlng=" + lat1 + "," + long1;
        System.out.println("GeocodeUrl" + PLACES_API_BASE);
        HashMap<String, String> headers = new HashMap<String, String>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", "value");
        VolleyStringRequest vsr = new VolleyStringRequest(UserDetailsMap.this, Request.Method.GET, params, PLACES_API_BASE, headers, false, 13);

        vsr.asyncInterfaceString = this;
        vsr.stringRequest();
    }

    @Override
    public void processFinishString(String result, int requestCode, int statusCode) {
        switch (requestCode) {
            case 12:
                System.out.println("LAT-LNG=>" + result);
                try {
                    JSONObject joResult = new JSONObject(result);
                    JSONObject jObjLocation;
                    String status = joResult.getString("status");
                    if (status.equals("OK")) {
                        //GETTING GEOMETRY OF ADDRESS
                        JSONArray jArrGeometry = joResult.getJSONArray("results");
                        // Only the first result is used (i == 0, then break); an empty results
                        // array changes nothing.
                        for (int i = 0; i < jArrGeometry.length(); i++) {
                            if (i == 0) {
                                JSONObject joLocation = jArrGeometry.getJSONObject(i).getJSONObject("geometry");
                                jObjLocation = joLocation.getJSONObject("location");

                                latitude = Double.parseDouble(jObjLocation.getString("lat"));
                                longitude = Double.parseDouble(jObjLocation.getString("lng"));
                                System.out.println("lat=" + latitude);
                                System.out.println("lng=" + longitude);

                                // The circle and marker are removed, then map.clear() also drops
                                // any circles without kept references, so setUpMap redraws onto an
                                // empty map.
                                mCircle.remove();
                                mMarker.remove();
                                map.clear();

                                mapEnterLocation = new LatLng(latitude, longitude);
                                // The searched point replaces any earlier drag, and is what a resume
                                // restores.
                                lastDragLocation = null;
                                // Updating the strings makes onResume restore the searched point
                                // rather than the intent's values.
                                lat = String.valueOf(latitude);
                                lng = String.valueOf(longitude);
                                setUpMap();


                                break;
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;


            case 13:
                System.out.println("ADDRESS-FROM-LAT-LNG=>" + result);
                try {
                    // Reverse-geocode reply: only the first result is read and its address
                    // components are mapped onto the address fields.
                    JSONObject joResult = new JSONObject(result);
                    JSONObject jObjD;
                    String addType = "";

                    String status = joResult.getString("status");
                    if (status.equals("OK")) {
                        JSONArray jObjLocation = joResult.getJSONArray("results");
                        for (int i = 0; i < jObjLocation.length(); i++) {
                            JSONObject jObjC = jObjLocation.getJSONObject(i);
                            if (i == 0) {
                                String searchText = jObjC.getString("formatted_address");
                                JSONArray jArrAddressComponent = jObjC.getJSONArray("address_components");
                                for (int j = 0; j < jArrAddressComponent.length(); j++) {
                                    jObjD = jArrAddressComponent.getJSONObject(j);
                                    JSONArray type = jObjD.getJSONArray("types");
                                    // Only the first type of each component decides its role, so
                                    // ["locality","political"] counts as locality; a component
                                    // with an empty types array keeps the previous component's
                                    // addType.
                                    for (int k = 0; k < type.length(); k++) {
                                        if (k == 0) {
                                            addType = type.getString(k);

                                        }
                                    }

                                    if (addType.equalsIgnoreCase("country")) {
                                        countryIsoId = jObjD.getString("short_name");
                                        // The looked-up string is split on commas: "Name,7" gives
                                        // countryName "Name" and countryId "7". A string with no
                                        // comma makes words[1] throw
                                        // ArrayIndexOutOfBoundsException, which this catch does
                                        // not handle.
                                        String country_name = CommonMethods.getCountryName(UserDetailsMap.this, countryIsoId);
                                        if (country_name != null && !country_name.isEmpty()) {
                                            String words[] = country_name.split(",");
                                            String countryWords = words[0];
                                            String countryIdWords = words[1];
                                            countryName = countryWords;
                                            countryId = countryIdWords;
                                            countryIsoId = jObjD.getString("short_name");
                                        } else {
                                            countryName = "";
                                            countryIsoId = "";
                                        }


                                    } else if (addType.equalsIgnoreCase("administrative_area_level_1")) {

                                        stateName = jObjD.getString("long_name");
                                        stateIsoId = jObjD.getString("short_name");
                                        // Uses countryId as set so far, so when the state
                                        // component comes before the country component the lookup
                                        // sees "" or an id left by an earlier reply.
                                        String state_name = CommonMethods.getStateName(UserDetailsMap.this, stateName, countryId);


                                        if (state_name != null && !state_name.isEmpty()) {
                                            stateName = state_name;
                                            stateIsoId = jObjD.getString("short_name");
                                        } else {
                                            stateName = "";
                                            stateIsoId = "";
                                        }

                                    } else if (addType.equalsIgnoreCase("administrative_area_level_2")) {
                                        city = jObjD.getString("long_name");

                                    } else if (addType.equalsIgnoreCase("locality")) {
                                        addressLineOne = jObjD.getString("long_name");
                                    } else if (addType.equalsIgnoreCase("route")) {
                                        addressLineTwo = jObjD.getString("long_name");
                                    }

                                    // Runs once per component, so the field is rewritten each time
                                    // with the countryIsoId known so far; for "1 X St, Town" and
                                    // "AU" the last write gives "1 X St, Town,AU".
                                    showVenue = searchText + "," + countryIsoId;
                                    searchBtn.setText(searchText + "," + countryIsoId);
                                    // Name, phone and post code are not in the reply; they are
                                    // taken from prefs so postUserDetails can send them.
                                    fullName = prefs.getStringValues(CommonDef.SharedPrefKeys.FULL_NAME);
                                    phoneNumber = prefs.getStringValues(CommonDef.SharedPrefKeys.PHONE_NUMBER);
                                    postCode = prefs.getStringValues(CommonDef.SharedPrefKeys.POST_CODE);


                                }


                                break;
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Sends the address fields from the code-13 reply as a PUT with request code 11, whose result
     * goes to loadUserDetails.
     */
    public void postUserDetails() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Consumer-apiKey", prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));

        JSONObject obj = new JSONObject();
        JSONObject objA = new JSONObject();
        try {
            objA.put("countryCode", countryIsoId);
            objA.put("suburb", city);
            // A text value of "null" is sent as an empty state. If stateIsoId is still null this
            // line throws; the exception is logged and accountAddress is left out of the body.
            if (!stateIsoId.equals("null")) {
                objA.put("state", stateIsoId);

            } else {
                objA.put("state", "");

            }
            objA.put("phoneNumber", phoneNumber);
            objA.put("postcode", postCode);
            objA.put("addressLine1", addressLineOne);
            objA.put("addressLine2", addressLineTwo);
            obj.put("accountAddress", objA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject objB = new JSONObject();
        try {
            objB.put("OSType", "Android");
            objB.put("OSMinorVersion", prefs.getStringValues(CommonDef.SharedPrefKeys.OS_MIN_VERSION));
            objB.put("DeviceIdentifier", prefs.getStringValues(CommonDef.SharedPrefKeys.DEVICE_ID));
            objB.put("ApplicationVersion", prefs.getStringValues(CommonDef.SharedPrefKeys.APP_VERSION));
            objB.put("OSMajorVersion", prefs.getStringValues(CommonDef.SharedPrefKeys.OS_MAX_VERSION));
            obj.put("installationInformation", objB);
            obj.put("fullName", fullName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(CommonDef.TAG, "myDetailsParams=" + obj);
        // Both bodies go to the same endpoint; the request codes 11 and 20 are what tell the
        // replies apart in processFinish.
        VolleyRequest volleyRequest = new VolleyRequest(UserDetailsMap.this, Request.Method.PUT, obj, headers, UrlHelper.user_detail_put, 11);
        volleyRequest.asyncInterface = this;
        volleyRequest.request();
    }

    public void loadUserDetails(String result, int statusCode) {
        // Only a 200 stores the address in prefs, with STATE_ID always cleared to ""; 1001 shows
        // the result text itself, and every other code shows a fixed message.
        switch (statusCode) {
            case 200:
                Log.d(CommonDef.TAG, "DraggedLocationUpdatedToServer: success");

                prefs.setKeyValues(CommonDef.SharedPrefKeys.COUNTRY_NAME, countryName);
                prefs.setKeyValues(CommonDef.SharedPrefKeys.COUNTRY_ID, countryId);
                prefs.setKeyValues(CommonDef.SharedPrefKeys.COUNTRY_ISO_ID, countryIsoId);
                prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_NAME, stateName);
                prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_ID, "");
                prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_ISO_ID, stateIsoId);
                prefs.setKeyValues(CommonDef.SharedPrefKeys.FULL_NAME, fullName);
                prefs.setKeyValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_ONE, addressLineOne);
                prefs.setKeyValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_TWO, addressLineTwo);
                prefs.setKeyValues(CommonDef.SharedPrefKeys.CITY, city);
                prefs.setKeyValues(CommonDef.SharedPrefKeys.PHONE_NUMBER, phoneNumber);
                prefs.setKeyValues(CommonDef.SharedPrefKeys.POST_CODE, postCode);
                break;

            case 401:
                errMessage = "Unauthorized";
                setToastNotification("red");

                break;

            case 422:
                errMessage = "Verification failed. Missing field";
                setToastNotification("red");
                break;

            case 1001:
                errMessage = result;
                setToastNotification("red");
                break;

            default:
                errMessage = "Error occurred.Please try again";
                setToastNotification("red");
                break;
        }
    }

    /**
     * Builds
     * {"userPreferences":{"values":[{"key":"courierHonesty",...},{"key":"userLocation","value":"lat,lng"}]}}
     * and PUTs it with request code 20.
     */
    public void setUserPreferences() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Consumer-apiKey", prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));

        JSONObject obj = new JSONObject();
        JSONObject objA = new JSONObject();
        JSONObject objB = new JSONObject();
        JSONObject objC = new JSONObject();
        JSONArray jArrKeyValues = new JSONArray();
        try {
            objB.put("value", prefs.getStringValues(CommonDef.SharedPrefKeys.geoFenceStatus));
            objB.put("key", "courierHonesty");


            if (lastDragLocation != null) {
                // A drag ending at (1.5, 2.25) sends "1.5,2.25".
                objC.put("value", lastDragLocation.latitude + "," + lastDragLocation.longitude);
                objC.put("key", "userLocation");
                updatedLatitude = lastDragLocation.latitude;
                updatedLongitude = lastDragLocation.longitude;

            } else {

                // With no drag, this sends the intent point as parsed in onResume, or the last
                // searched point.
                objC.put("value", latitude + "," + longitude);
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
        Log.d(CommonDef.TAG, "userPreferences=" + obj);
        VolleyRequest volleyRequest = new VolleyRequest(UserDetailsMap.this, Request.Method.PUT, obj, headers, UrlHelper.user_detail_put, 20);
        volleyRequest.asyncInterface = this;
        volleyRequest.request();
    }

    @Override
    public void processFinish(String result, int requestCode, int statusCode) {
        // Any request code other than 11 or 20 is ignored.
        switch (requestCode) {
            case 11:
                loadUserDetails(result, statusCode);
                break;
            case 20:
                loadSetUserPrefs(result, statusCode);
                break;
        }
    }

    public void loadSetUserPrefs(String result, int statusCode) {
        try {
            switch (statusCode) {
                case 200:
                    // The object is built only to check that the body is a JSON object; if it is
                    // not, the JSONException skips storing and navigation and is only logged.
                    new JSONObject(result);
                    prefs.setKeyValues(CommonDef.SharedPrefKeys.geoFenceStatus, prefs.getStringValues(CommonDef.SharedPrefKeys.geoFenceStatus));
                    // Stores the point captured when the request was sent, not the current drag
                    // position.
                    prefs.setKeyValues(CommonDef.SharedPrefKeys.userLocation, updatedLatitude + "," + updatedLongitude);

                    // Same navigation as onBackPressed, done only after the location was saved.
                    if (flag.equalsIgnoreCase("0")) {
                        opener.MyDeliveries("userDetails");
                    } else if (flag.equalsIgnoreCase("1")) {
                        opener.CoolStuff();
                    }
                    break;

                case 401:
                    errMessage = "Unauthorized";
                    setToastNotification("red");
                    break;

                case 422:
                    errMessage = "Verification failed. Missing field";
                    setToastNotification("red");
                    break;

                case 1001:
                    errMessage = result;
                    setToastNotification("red");
                    break;

                default:
                    errMessage = "Error occurred.Please try again";
                    setToastNotification("red");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so latitude and longitude are reset to lat and lng each time the
        // activity returns to the foreground: the intent's extras, or the last searched point.
        latitude = Double.parseDouble(lat);
        longitude = Double.parseDouble(lng);
    }

    private void setToastNotification(String type) {
        // Any type other than "red" or "green" still expands the panel, showing whatever text and
        // style it last had.
        if (type.equalsIgnoreCase("red")) {
            errorToastMsg.setText(errMessage);
            errorImg.setImageResource(R.drawable.ic_alert_icon);
            llErrorToast.setBackgroundResource(R.color.red);
        } else if (type.equalsIgnoreCase("green")) {
            errorToastMsg.setText(errMessage);
            errorImg.setImageResource(R.drawable.ic_checked_active);
            llErrorToast.setBackgroundResource(R.color.toast_green);
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CommonMethods.collapse(llErrorToast);
                btnGoToHome.setEnabled(true);
                searchBtn.setEnabled(true);
            }
        };
        // The panel stays up for 3000 ms, or until tapped, with the home button and search field
        // disabled so no new request starts meanwhile.
        CommonMethods.expand(llErrorToast);
        btnGoToHome.setEnabled(false);
        searchBtn.setEnabled(false);
        handler.postDelayed(runnable, 3000);
        llErrorToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the pending runnable stops the timer from collapsing the panel a second
                // time after the tap has closed it.
                handler.removeCallbacks(runnable);
                CommonMethods.collapse(llErrorToast);
                btnGoToHome.setEnabled(true);
                searchBtn.setEnabled(true);

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



}
