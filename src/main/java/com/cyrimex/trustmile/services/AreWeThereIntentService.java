/*
 * Receives geofencing broadcasts, decides whether the user is at home and records the result.
 * Enter and dwell transitions mean at home and exit means away. A transition of -1 instead falls
 * back to a GPS fix compared with the lat and lng extras, where a scaled distance under 150 counts
 * as home. sendBroadCastClass then re-broadcasts the result on the "geofence" action, stores it in
 * shared preferences and posts it through updateToServer, whose success path reaches processFinish
 * and stores the status again. onReceive must run first, because it sets the context, prefs and
 * start coordinates that every later step reads.
 */
package com.cyrimex.trustmile.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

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
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.activities.MyDeliveries;
import com.cyrimex.trustmile.helpers.AppController;
import com.cyrimex.trustmile.helpers.CommonDef;
import com.cyrimex.trustmile.helpers.HaversineDistance;

import com.cyrimex.trustmile.helpers.SharedPreference;
import com.cyrimex.trustmile.helpers.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AreWeThereIntentService extends WakefulBroadcastReceiver {

    public static final String TAG = AreWeThereIntentService.class.getSimpleName();
    /**
     * Set in onReceive and used to send the broadcast and build notifications.
     */
    private Context context;
    HashMap<String, String> params;
    HashMap<String, String> headers;
    SharedPreference prefs;
    double distance;
    /**
     * Status code of the latest server reply: parseNetworkResponse writes it just before
     * onResponse reads it. It starts at 0.
     */
    private int code = 0;
    /**
     * Start position parsed from the intent extras. It is also the location sent to the server,
     * not the GPS fix.
     */
    Double latStart, lngStart;
    Double latEnd, lngEnd;

    // Called when a Geofence (Geo or Activity) has been passed to our BroadCastReceiver
    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.v(TAG, "onReceive(context, intent)");
        this.context = context;
        // Double.valueOf throws if either extra is missing or not a number, so the sender must
        // always supply both "lat" and "lng".
        latStart = Double.valueOf(intent.getStringExtra("lat"));
        lngStart = Double.valueOf(intent.getStringExtra("lng"));
        prefs = new SharedPreference(context);

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // When no event can be read from the intent, the receiver does nothing.
        if (event != null) {
            // Errors are only logged; no status is changed or broadcast.
            if (event.hasError()) {
                onError(event.getErrorCode());
            } else {

                // Test that a valid transition was reported
                int transition = event.getGeofenceTransition();
                Log.v(TAG, "transition :" + transition);
                if (transition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                        transition == Geofence.GEOFENCE_TRANSITION_DWELL ||
                        transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    // Collect the request ids of all triggering fences. sendBroadCastClass stores
                    // and posts once per id, so two fences produce two server posts.
                    String[] geofenceIds = new String[event.getTriggeringGeofences().size()];
                    for (int index = 0; index < event.getTriggeringGeofences().size(); index++) {
                        geofenceIds[index] = event.getTriggeringGeofences().get(index).getRequestId();
                    }
                    if (transition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                            transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                        sendBroadCastClass("true", geofenceIds);
                    } else {
                        sendBroadCastClass("false", geofenceIds);
                    }
                }
                else if(transition==-1){
                    // No fence transition: decide by the distance from the stored start position
                    GPSTracker gps = new GPSTracker(context);
                    // Without a location fix, nothing is broadcast or stored.
                    if (gps.canGetLocation()) {
                        latEnd = gps.getLatitude();
                        lngEnd = gps.getLongitude();
                        Log.d("LocationEnd:", latEnd+","+lngEnd);

                        // The helper result is multiplied by 1000 before the test against 150. For
                        // example, 0.12 becomes 120, which is below 150 and reports at home, while
                        // 0.2 becomes 200 and reports away.
                        distance = (HaversineDistance.distance(latStart, lngStart, latEnd, lngEnd)) * 1000.0;
                        if(distance<150) {
                            sendBroadCastClass("true", null);
                        }
                        else{
                            sendBroadCastClass("false", null);
                        }

                    }
                }
            }
        }
    }

    protected void onError(int errorCode) {
        Log.e(TAG, String.format("onError(%1$d)", errorCode));
    }

    /**
     * Posts {"status": status, "location": {"latitude": lat, "longitude": lng}} to the user
     * presence URL, with lat and lng sent as strings.
     */
    protected void updateToServer(final boolean status, String lat, String lng) {
        JSONObject obj=new JSONObject();
        JSONObject objA=new JSONObject();
        try {
            objA.put("latitude",lat);
            objA.put("longitude",lng);

            obj.put("status",status);
            obj.put("location",objA);
        }catch (Exception e){
            // If building the body fails, the request is still sent with whatever fields were
            // already added.
            e.printStackTrace();
        }
        JsonObjectRequest stringRequest=new JsonObjectRequest(Request.Method.POST, UrlHelper.user_presence,obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("User_details",response.toString());
                // status becomes the text "true" or "false", which processFinish compares against.
                processFinish(response.toString(),status+"",code);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Failures are only logged; no status is stored and processFinish is not called.
                int statusCode = 0;

                if (volleyError instanceof NoConnectionError) {
                    VolleyLog.d("MyDetail_volley_error", "Error: " + volleyError.getMessage());
                }

                else if (volleyError.networkResponse != null) {
                    statusCode = volleyError.networkResponse.statusCode;
                    VolleyLog.d("MyDetail_volley_error", "Status_code: " + statusCode);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams()
            {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt on every call: the API key from preferences plus a JSON
                // content type.
                System.out.println("Headers: "+(headers != null ? headers.keySet() : null));
                headers = new HashMap<>();
                headers.put("X-Consumer-apiKey",prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
                headers.put("content-type","application/json");
                return headers;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if(response != null){
                    VolleyLog.d("MyDetail_volley_error", "Network_response: " + response);
                    // Volley parses the response before delivering it, so code holds this reply's
                    // status by the time onResponse runs.
                    code = response.statusCode;

                }
                return super.parseNetworkResponse(response);
            }
        };
        // Timeout comes from CommonDef, with Volley's default retry count and backoff.
        RetryPolicy policy = new DefaultRetryPolicy(CommonDef.SOCKET_TIME_OUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Queued on the app-wide Volley queue; the reply arrives asynchronously, after onReceive
        // has returned.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Only a 200 reply is handled. The body must parse as a JSON object; then "true" stores AT
     * HOME and "false" stores NOT AT HOME. Any other code, or a body that fails to parse, leaves
     * preferences unchanged.
     */
    public void processFinish(String response, String status, int code) {
        switch (code) {

            case 200:
                try {
                    new JSONObject(response);
                    if (status.equals("true")) {
                        Log.v(TAG, "transition state update to server :AT HOME");
                        prefs.setKeyValues(CommonDef.SharedPrefKeys.USER_HOME_STATUS, "AT HOME");
                    }
                    else if (status.equals("false")) {
                        Log.v(TAG, "transition state update to server :NOT AT HOME");
                        prefs.setKeyValues(CommonDef.SharedPrefKeys.USER_HOME_STATUS, "NOT AT HOME");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    private void sendBroadCastClass(String state, String[] geofenceIds) {
        // The "geofence" broadcast, with msg true or false, goes out before preferences and the
        // server are updated, so listeners may see it first.
        Intent intentToBroadCast = new Intent("geofence");
        intentToBroadCast.putExtra("msg", state);
        context.sendBroadcast(intentToBroadCast);
        // Each branch stores the status locally before posting it, so the preference changes even
        // if the post later fails.
        if (state.equalsIgnoreCase("true")) {
            if (geofenceIds != null) {
                for (String geofenceID : geofenceIds) {
                    Log.i(TAG, String.format("transition :AT HOME", geofenceID));
                    prefs.setKeyValues(CommonDef.SharedPrefKeys.USER_HOME_STATUS, "AT HOME");
                    updateToServer(true, latStart+"", lngStart+"");
                }
            }
            else {
                Log.v(TAG, "transition :AT HOME");
                prefs.setKeyValues(CommonDef.SharedPrefKeys.USER_HOME_STATUS, "AT HOME");
                updateToServer(true, latStart+"", lngStart+"");
            }
        } else if (state.equalsIgnoreCase("false")) {
            if (geofenceIds != null) {
                for (String geofenceID : geofenceIds) {
                    Log.i(TAG, String.format("transition :NOT AT HOME", geofenceID));
                    prefs.setKeyValues(CommonDef.SharedPrefKeys.USER_HOME_STATUS, "NOT AT HOME");
                    updateToServer(false,latStart+"", lngStart+"");
                }
            } else {
                Log.v(TAG, "transition :NOT AT HOME");
                prefs.setKeyValues(CommonDef.SharedPrefKeys.USER_HOME_STATUS, "NOT AT HOME");
                updateToServer(false, latStart+"", lngStart+"");
            }
        }
    }

    /**
     * Builds an auto-cancelling notification titled with the fence; tapping it opens MyDeliveries
     * as a launcher entry.
     */
    private void createNotification(String id, String fence) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        notification.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);

        notification.setContentText(id)
                .setContentTitle(String.format("Fence %1$s", fence))
                .setSmallIcon(R.drawable.logo)
                .setColor(Color.argb(85, 0, 0, 255))
                .setTicker(String.format("%1$s Fence: %2$s", fence, id));

        Intent intentToBeNotified = new Intent(context, MyDeliveries.class);
        intentToBeNotified.addCategory(Intent.CATEGORY_LAUNCHER);
        intentToBeNotified.setAction(Intent.ACTION_MAIN);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentToBeNotified, 0);
        notification.setContentIntent(pendingIntent);
        // Uses the fixed id R.id.notification, so each new notification replaces the previous one.
        notificationManager.notify(R.id.notification, notification.build());
    }
}
