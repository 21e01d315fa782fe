/*
 * Robolectric tests that drive the details form, the home-location map and the Cool Stuff screen
 * against an account held by StandInServer. Each test then checks what reached the server, the
 * preferences, the map, the fence list and the alarm manager. The helpers build on one another:
 * saveHome writes an address and preferences straight to the server, coolStuff opens Cool Stuff
 * and waits until it has stored the fetched details, and optedIn uses both to switch the courier
 * honesty service on. Tests that need a home call saveHome before they open a screen.
 */
package com.cyrimex.trustmile;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.cyrimex.trustmile.activities.CoolStuff;
import com.cyrimex.trustmile.activities.MyDeliveries;
import com.cyrimex.trustmile.activities.MyDetails;
import com.cyrimex.trustmile.activities.UserDetailsMap;
import com.cyrimex.trustmile.helpers.CommonDef;
import com.cyrimex.trustmile.helpers.SharedPreference;
import com.cyrimex.trustmile.services.AreWeThereIntentService;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 13 to 16: my details, the home location map, the courier honesty geofence and the at-home
 * presence it reports.
 */
public class HomeJobsTest extends AppTestBase {

    /**
     * Shared by every test to read back the values the screens store, through the same helper
     * class the app uses.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreference prefs = new SharedPreference(app);

    /** The device's GPS has a fix 25 m from the saved home in Sydney. */
    @Before
    public void gpsFix() {
        // The fix differs from the saved home (-33.8688, 151.2093) by 0.0002 degrees on each axis.
        // That is well inside the 150 m fence radius checked below, and it is why the presence
        // test expects AT HOME.
        gpsFixAt(-33.8690, 151.2095);
    }

    /**
     * Writes the home straight to the server's account instead of going through the form. The
     * fixed userLocation "-33.8688,151.2093" is the coordinate string the geofence test expects
     * back unchanged, and courierHonesty is passed as the text "True" or "False".
     */
    private static void saveHome(StandInServer.Account account, String courierHonesty) throws Exception {
        http("PUT", "consumer/account", account.apiKey, "{\"accountAddress\":{\"countryCode\":\"AU\",\"suburb\":\"Sydney\","
                + "\"state\":\"NSW\",\"phoneNumber\":\"0400000000\",\"postcode\":\"2000\",\"addressLine1\":\"1 Macquarie St\","
                + "\"addressLine2\":\"\"},\"userPreferences\":{\"values\":[{\"key\":\"courierHonesty\",\"value\":\""
                + courierHonesty + "\"},{\"key\":\"userLocation\",\"value\":\"-33.8688,151.2093\"}]}}");
    }

    /** Cool Stuff, once it has stored the user details it asks the server for. */
    private CoolStuff coolStuff() {
        // Clearing OS_TYPE first makes the wait below depend on this screen's own fetch. A test
        // can call this more than once, and a value left by an earlier screen would end the wait
        // at once.
        prefs.setKeyValues(CommonDef.SharedPrefKeys.OS_TYPE, "");
        CoolStuff screen = start(CoolStuff.class);
        waitFor(() -> !prefs.getStringValues(CommonDef.SharedPrefKeys.OS_TYPE).isEmpty());
        return screen;
    }

    /**
     * Starts from "False" so that one click of the switch turns the service on. It returns only
     * after the server has recorded "True", so the fence, the alarm and the banner can be checked
     * straight away.
     */
    private CoolStuff optedIn(StandInServer.Account account) throws Exception {
        saveHome(account, "False");
        CoolStuff screen = coolStuff();
        click(screen, R.id.switch_btn);
        waitFor(() -> "True".equals(account.preferences.get("courierHonesty")));
        return screen;
    }

    @Test
    public void savesMyDetailsAndOpensTheMap() throws Exception {
        StandInServer.Account account = loggedIn("details@example.com");
        MyDetails details = start(MyDetails.class);
        // OS_TYPE turning non-empty marks that the screen has stored the fetched user details, so
        // the form is filled in before it is read.
        waitFor(() -> !prefs.getStringValues(CommonDef.SharedPrefKeys.OS_TYPE).isEmpty());
        assertEquals("Ada Lovelace", text(details, R.id.et_first_name));
        type(details, R.id.et_address_line_one, "1 Macquarie St");
        type(details, R.id.et_city, "Sydney");
        type(details, R.id.et_zip_code, "2000");
        AutoCompleteTextView country = details.findViewById(R.id.auto_text_country);
        AutoCompleteTextView state = details.findViewById(R.id.auto_text_state);
        country.requestFocus();
        // A country typed by hand that matches no known name is refused at save time with a
        // banner.
        country.setText("Australiaa");
        click(details, R.id.btn_save_changes);
        assertEquals("Please enter correct country name", banner(details));
        closeBanner();

        choose(country, "Australia");
        choose(state, "New South Wales");
        click(details, R.id.btn_save_changes);
        // The details go to the server only once the geocode's answer is in.
        Thread.sleep(500);
        assertNull(account.accountAddress);
        waitForNext(details);
        // Flag "0" marks that the map was opened from My Details. The map test below shows that
        // this flag leads on to My Deliveries, not back to Cool Stuff.
        Intent map = nextIntent(details, UserDetailsMap.class);
        assertEquals("-33.8688", map.getStringExtra("latitude"));
        assertEquals("0", map.getStringExtra("flag"));
        // The picked names are sent as codes, "Australia" as AU and "New South Wales" as NSW,
        // while the full country name is kept in the preferences.
        assertEquals("AU", account.accountAddress.get("countryCode").getAsString());
        assertEquals("NSW", account.accountAddress.get("state").getAsString());
        assertEquals("Sydney", account.accountAddress.get("suburb").getAsString());
        assertEquals("Australia", prefs.getStringValues(CommonDef.SharedPrefKeys.COUNTRY_NAME));
    }

    @Test
    public void keepsTheSavedAddressWhenItsFieldsAreOnlyVisited() throws Exception {
        StandInServer.Account account = loggedIn("visit@example.com");
        // Saving a home first makes the form open already filled with AU and NSW.
        saveHome(account, "False");
        MyDetails details = start(MyDetails.class);
        waitFor(() -> !prefs.getStringValues(CommonDef.SharedPrefKeys.OS_TYPE).isEmpty());
        // The hint offers nothing before the field is first focused.
        click(details, R.id.country_hint);
        // Focusing each field in turn, and so leaving the one before, must not clear or re-check
        // the saved country and state.
        details.findViewById(R.id.auto_text_country).requestFocus();
        details.findViewById(R.id.auto_text_state).requestFocus();
        details.findViewById(R.id.et_city).requestFocus();
        // The stored state is the full name shown in the form, taken from the saved code NSW.
        assertEquals("New South Wales", prefs.getStringValues(CommonDef.SharedPrefKeys.STATE_NAME));
        type(details, R.id.et_phone_number, "0411111111");
        click(details, R.id.btn_save_changes);
        waitForNext(details);
        assertEquals("AU", account.accountAddress.get("countryCode").getAsString());
        assertEquals("NSW", account.accountAddress.get("state").getAsString());
        // Only the phone number was typed, yet the save still sends the saved country and state
        // codes.
        assertEquals("0411111111", account.accountAddress.get("phoneNumber").getAsString());
    }

    @Test
    public void movesAndSavesTheHomeLocation() throws Exception {
        StandInServer.Account account = loggedIn("map@example.com");
        // These extras use the same keys My Details puts in the map intent, with the coordinates
        // as strings.
        Intent intent = new Intent(app, UserDetailsMap.class).putExtra("latitude", "-33.8688")
                .putExtra("longitude", "151.2093").putExtra("showVenue", "1 Macquarie St Sydney Australia,AU")
                .putExtra("searchVenue", "1 Macquarie St,Sydney,Australia").putExtra("flag", "0");
        // Built through a controller instead of start, so the same activity can be paused and
        // resumed further down.
        ActivityController<UserDetailsMap> controller = Robolectric.buildActivity(UserDetailsMap.class, intent).setup();
        UserDetailsMap screen = controller.get();
        GoogleMap map = ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(-33.8688, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        // The home is drawn as a marker with a 150 m circle at the passed coordinates, at zoom 15.
        assertEquals(150, map.getCircles().get(0).getRadius(), 1e-9);
        assertEquals(15, map.getZoom(), 1e-9);

        type(screen, R.id.et_search, "Melbourne");
        // Typing alone does not search. The search runs on a touch release on the field, so an
        // ACTION_UP at (5, 10) is sent.
        screen.findViewById(R.id.et_search).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 10, 0));
        waitFor(() -> map.getCameraTarget().latitude == -37.8136);
        // The search result replaces the old marker instead of adding a second one.
        assertEquals(1, map.getMarkers().size());
        assertEquals(144.9631, map.getMarkers().get(0).getPosition().longitude, 1e-9);

        map.dragMarker(map.getMarkers().get(0), new LatLng(-37.8140, 144.9640));
        // The circle is read from the end of the list because the drag adds a new circle at the
        // dropped point, here -37.8140.
        assertEquals(-37.8140, map.getCircles().get(map.getCircles().size() - 1).getCenter().latitude, 1e-9);
        // A search after the drag moves the home again, and a pause and resume keep it there.
        screen.findViewById(R.id.et_search).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 10, 0));
        waitFor(() -> map.getMarkers().get(0).getPosition().latitude == -37.8136);
        // The pause and resume must not put the home back at the intent's Sydney coordinates.
        controller.pause().resume();
        click(screen, R.id.btn_go_to_home);
        waitForNext(screen);
        assertEquals("userDetails", nextIntent(screen, MyDeliveries.class).getStringExtra("flag"));
        // The saved location is the search result -37.8136,144.9631, not the dragged point,
        // because the second search came after the drag.
        assertEquals("-37.8136,144.9631", account.preferences.get("userLocation"));
        assertEquals("-37.8136,144.9631", prefs.getStringValues(CommonDef.SharedPrefKeys.userLocation));

        // Flag "1" marks an opening from Cool Stuff, so saving returns to Cool Stuff instead of My
        // Deliveries.
        UserDetailsMap fromCoolStuff = start(UserDetailsMap.class, intent.putExtra("flag", "1"));
        GoogleMap dragged = ((MapFragment) fromCoolStuff.getFragmentManager().findFragmentById(R.id.map)).getMap();
        dragged.dragMarker(dragged.getMarkers().get(0), new LatLng(-33.8700, 151.2100));
        click(fromCoolStuff, R.id.btn_go_to_home);
        waitForNext(fromCoolStuff);
        nextIntent(fromCoolStuff, CoolStuff.class);
        // The drag to -33.8700, 151.2100 is saved as "-33.87,151.21". Each coordinate is written
        // in its shortest decimal form, without trailing zeros, and follows the drag rather than
        // the intent's coordinates.
        assertEquals("-33.87,151.21", account.preferences.get("userLocation"));
    }

    @Test
    public void switchesTheCourierHonestyGeofence() throws Exception {
        StandInServer.Account account = loggedIn("fence@example.com");
        // With no address at all, the switch is refused with a banner and the user is sent to My
        // Details.
        CoolStuff noAddress = coolStuff();
        click(noAddress, R.id.switch_btn);
        assertEquals("Please provide user address first", banner(noAddress));
        closeBanner();
        nextIntent(noAddress, MyDetails.class);

        // An address that finds no place and no saved location: on and off again stores none.
        http("PUT", "consumer/account", account.apiKey, "{\"accountAddress\":{\"countryCode\":\"AU\",\"suburb\":\"Nowhere\","
                + "\"state\":\"NSW\",\"phoneNumber\":\"\",\"postcode\":\"\",\"addressLine1\":\"1 Lost Rd\",\"addressLine2\":\"\"}}");
        CoolStuff unknown = coolStuff();
        click(unknown, R.id.switch_btn);
        click(unknown, R.id.switch_btn);
        waitFor(() -> "False".equals(account.preferences.get("courierHonesty")));
        assertEquals("", account.preferences.get("userLocation"));
        closeBanner();

        CoolStuff screen = optedIn(account);
        assertEquals("Thank you for participating in our Courier Honesty Service", banner(screen));
        assertTrue(screen.findViewById(R.id.rl_home_status).isShown());
        // Opting in sends the saved home coordinates back to the server as userLocation.
        assertEquals("-33.8688,151.2093", account.preferences.get("userLocation"));
        // The fence is looked up by its request id, which is the account's email, so fences of
        // other accounts do not match.
        Geofence fence = LocationServices.GeofencingApi.getFences().stream()
                .filter(f -> f.getRequestId().equals("fence@example.com")).findFirst().get();
        assertEquals(150, fence.getRadius(), 1e-9);
        assertEquals(-33.8688, fence.getLatitude(), 1e-9);
        // Opting in also sets a repeating alarm every 10 000 ms (ten seconds). Its pending intent
        // starts AreWeThereIntentService.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(10000, alarm.getIntervalMs());
        assertEquals(AreWeThereIntentService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        click(screen, R.id.tv_show_location);
        // The search text is built from the account's address with the state and country written
        // out in full, although the account stores NSW and AU.
        assertEquals("1 Macquarie St,Sydney,New South Wales,Australia",
                nextIntent(screen, UserDetailsMap.class).getStringExtra("searchVenue"));
        closeBanner();

        // Opting out undoes each step of opting in. The server and the stored geoFenceStatus go
        // back to "False", the alarm is cancelled and the fence for this email is removed.
        click(screen, R.id.switch_btn);
        assertEquals("You have been successfully opted-out of our Courier Honesty service", banner(screen));
        waitFor(() -> "False".equals(account.preferences.get("courierHonesty")));
        assertEquals("False", prefs.getStringValues(CommonDef.SharedPrefKeys.geoFenceStatus));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(LocationServices.GeofencingApi.getFences().stream().noneMatch(f -> f.getRequestId().equals("fence@example.com")));
    }

    @Test
    public void reportsWhetherTheUserIsAtHome() throws Exception {
        StandInServer.Account account = loggedIn("presence@example.com");
        CoolStuff screen = optedIn(account);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's pending intent is sent by hand instead of waiting ten seconds, which runs
        // the service once.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        waitFor(() -> account.presence != null);
        assertEquals("AT HOME", text(screen, R.id.tv_home_status));
        assertEquals("AT HOME", prefs.getStringValues(CommonDef.SharedPrefKeys.USER_HOME_STATUS));
        assertTrue(account.presence.get("status").getAsBoolean());
        // The reported latitude is the saved home's -33.8688, not the GPS fix's -33.8690.
        assertEquals("-33.8688", account.presence.getAsJsonObject("location").get("latitude").getAsString());
        // Lets the app take the server's answer, which stores the status again, before the fence reports.
        Thread.sleep(300);
        // Idling the main looper runs the work the app has posted to it. Without this, that work
        // could overwrite the NOT AT HOME status checked below.
        shadowOf(Looper.getMainLooper()).idle();

        // An exit transition from the fence flips the reported status to false, and the screen and
        // the stored status follow.
        LocationServices.GeofencingApi.sendTransition(app, Geofence.GEOFENCE_TRANSITION_EXIT);
        waitFor(() -> !account.presence.get("status").getAsBoolean());
        assertEquals("NOT AT HOME", text(screen, R.id.tv_home_status));
        assertEquals("NOT AT HOME", prefs.getStringValues(CommonDef.SharedPrefKeys.USER_HOME_STATUS));
    }
}
