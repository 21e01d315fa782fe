/*
 * Base for the Robolectric tests. A static block starts one StandInServer for the whole JVM and
 * points the app's URL properties at it. Before each test, static screen state is reset and the
 * device id is fixed. The helpers start screens, follow the intents one screen sends to the next,
 * type and tap, and run the main looper until replies from the server arrive. Other helpers call
 * the server over HTTP directly to set up accounts and deliveries.
 */
package com.cyrimex.trustmile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.cyrimex.trustmile.activities.CoolStuff;
import com.cyrimex.trustmile.activities.MyDeliveries;
import com.cyrimex.trustmile.helpers.CommonDef;
import com.cyrimex.trustmile.helpers.SharedPreference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server once and points the app at it; helpers drive the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so every test class and test in the JVM shares one server, and its accounts persist
     * across tests. Tests therefore use distinct emails.
     */
    protected static final StandInServer server;

    static {
        try {
            server = new StandInServer(0, new File("."));
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so the IOException is
            // wrapped.
            throw new IllegalStateException(e);
        }
        System.setProperty("trustmile.server.url", server.baseUrl());
        System.setProperty("trustmile.geocode.url", server.baseUrl());
    }

    @Before
    public void resetAppState() {
        // These statics outlive one activity and would otherwise carry a list or an alert flag
        // into the next test.
        MyDeliveries.deliveryListItemses = null;
        CoolStuff.isGpsAlertAlreadyShowing = false;
        // Uses the same device identifier that loggedIn sends at signup.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /** Runs the main looper until the condition holds, as answers arrive from the server. */
    protected static void waitFor(Callable<Boolean> condition) {
        // A 10 second deadline. The condition is checked once after every idle, not only when the
        // deadline is reached.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // Runs the tasks posted to the main thread, such as callbacks for replies that
                // have arrived, before the condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // Gives the server and the app's background threads time to reply between polls.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition, or an interrupt, fails the test at once
            // instead of waiting out the deadline.
            throw new AssertionError(e);
        }
        fail("Timed out waiting");
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume, so the views are in place when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Starts the screen that the activity opened last, after checking it is the expected one. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the intent off the queue, so a second call sees the next one. A null intent fails
        // with a NullPointerException before the assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /**
     * Checks the target without starting it, for screens whose intent extras are all the test
     * needs.
     */
    protected static Intent nextIntent(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String banner(Activity activity) {
        return text(activity, R.id.tv_error_msg);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a view, which must be shown and enabled, as a user can. */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Both checks fail the test with a short label, instead of performing a tap a user could
        // not make.
        assertTrue("shown", view.isShown());
        assertTrue("enabled", view.isEnabled());
        view.performClick();
    }

    /** Lets the 3 second banner close, which enables the screen's buttons again. */
    protected static void closeBanner() {
        // Idles 3.5 s of looper time, past the 3 s banner, so the delayed task that re-enables the
        // buttons has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
    }

    /** The device's GPS has a fix at this point, and the app may read it. */
    protected static void gpsFixAt(double latitude, double longitude) {
        Context context = RuntimeEnvironment.getApplication();
        // The permissions are granted before the fix is posted, so the app may read it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The wall-clock and elapsed-time stamps make the fix current, so a check for a recent fix
        // can accept it.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
    }

    /** Types into an autocomplete field and waits until its list narrows to one entry. */
    protected static void choose(AutoCompleteTextView field, String entry) {
        // Focus comes first, so setting the text runs the dropdown's filtering as typing would.
        field.requestFocus();
        field.setText(entry);
        // Waits for the filter to leave exactly one suggestion. Zero or several matches run into
        // the timeout.
        waitFor(() -> field.getAdapter().getCount() == 1);
    }

    /** My Deliveries, once the activity opened it and it shows its banner. */
    protected static MyDeliveries myDeliveriesOpened(Activity from, String banner) {
        // Peeks without consuming, then next() consumes the same intent and starts the screen.
        waitForNext(from);
        MyDeliveries screen = next(from, MyDeliveries.class);
        waitForBanner(screen, banner);
        return screen;
    }

    protected static void waitForNext(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    protected static void waitForBanner(final Activity activity, final String message) {
        waitFor(() -> message.equals(banner(activity)));
    }

    /** Sends a request as another client would, giving the answer's status and body. */
    protected static String[] http(String method, String path, String apiKey, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (apiKey != null) {
            connection.setRequestProperty("X-Consumer-apiKey", apiKey);
        }
        if (json != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // Error statuses of 400 and above are read from the error stream, so the body is returned
        // instead of an exception being thrown.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The start-of-input delimiter reads the whole body as one token. An empty body makes
        // Scanner.next throw NoSuchElementException.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        return new String[]{String.valueOf(status), body};
    }

    /** A verified account on the server, logged in on this device. */
    protected static StandInServer.Account loggedIn(String email) throws IOException {
        // The signup reply is ignored. The account is then looked up on the server by email.
        http("POST", "consumer/signup", null,
                "{\"fullName\":\"Ada Lovelace\",\"emailAddress\":\"" + email + "\",\"password\":\"password1\","
                        + "\"installationInformation\":{\"OSType\":\"Android\",\"OSMinorVersion\":\"0\","
                        + "\"DeviceIdentifier\":\"0123456789abcdef\",\"ApplicationVersion\":\"1.01\",\"OSMajorVersion\":\"15\"}}");
        StandInServer.Account account = server.account(email);
        // Marks the account verified directly on the server's object, skipping any confirmation
        // step.
        account.verified = true;
        SharedPreference prefs = new SharedPreference(RuntimeEnvironment.getApplication());
        // Storing the key, email and name in the app's preferences makes the app treat this device
        // as logged in.
        prefs.setKeyValues(CommonDef.SharedPrefKeys.API_KEY, account.apiKey);
        prefs.setKeyValues(CommonDef.SharedPrefKeys.USER_EMAIL, email);
        prefs.setKeyValues(CommonDef.SharedPrefKeys.FULL_NAME, account.fullName);
        return account;
    }

    protected static String addDelivery(StandInServer.Account account, String description, String trackingNumber, String slug)
            throws IOException {
        String body = http("POST", "consumer/deliveries", account.apiKey, "{\"trackingNumber\":\"" + trackingNumber
                + "\",\"description\":\"" + description + "\",\"courierSlug\":\"" + slug + "\"}")[1];
        // Takes the deliveryId value out of the JSON reply. If the reply has no such field,
        // replaceAll finds no match and the whole body comes back unchanged.
        return body.replaceAll(".*\"deliveryId\":\"([^\"]+)\".*", "$1");
    }
}
