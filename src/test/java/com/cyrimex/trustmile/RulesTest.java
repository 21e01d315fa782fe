/*
 * Checks the rules under the app's screens and helpers, each against a fresh screen or a direct
 * call. The form tests use checksInOrder, which fills one more field per step and reads the first
 * refusal from the banner. This shows the order in which each form applies its checks. The network
 * tests log an account into the shared server, add deliveries and wait for the server's records or
 * a banner to change. Other tests call a helper or adapter directly: lookups, distance, the DELETE
 * stack and row types.
 */
package com.cyrimex.trustmile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyrimex.trustmile.activities.AddDelivery;
import com.cyrimex.trustmile.activities.Feedback;
import com.cyrimex.trustmile.activities.Login;
import com.cyrimex.trustmile.activities.MyDeliveries;
import com.cyrimex.trustmile.activities.MyDetails;
import com.cyrimex.trustmile.activities.ResetPassword;
import com.cyrimex.trustmile.activities.SignUp;
import com.cyrimex.trustmile.activities.TrackingEvents;
import com.cyrimex.trustmile.adapters.CustomDeliveryListAdapter;
import com.cyrimex.trustmile.asyncTasks.VolleyRequest;
import com.cyrimex.trustmile.customAlert.CustomPopup;
import com.cyrimex.trustmile.helpers.CommonDef;
import com.cyrimex.trustmile.helpers.CommonMethods;
import com.cyrimex.trustmile.helpers.HaversineDistance;
import com.cyrimex.trustmile.helpers.MySSLSocketFactory;
import com.cyrimex.trustmile.helpers.OwnHttpClientStack;
import com.cyrimex.trustmile.helpers.SharedPreference;
import com.cyrimex.trustmile.objects.DeliveryListItems;
import com.cyrimex.trustmile.services.AreWeThereIntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import standin.StandInServer;

import android.content.Intent;
import android.os.Looper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the jobs rest on: form checks in their order, the bundled lookups, the at-home
 * decision, the DELETE body, the swipe list and the error answers.
 */
public class RulesTest extends AppTestBase {

    /** Each step fills one field, taps the button and expects the banner's message. */
    private static void checksInOrder(Activity screen, int button, Object... steps) {
        // Steps come in triples of field id, text and expected message. A count that is not a
        // multiple of three runs past the array on the last triple.
        for (int i = 0; i < steps.length; i += 3) {
            // A null id taps the button with nothing new typed, so a first triple of null, null,
            // message checks the empty form.
            if (steps[i] != null) {
                type(screen, (Integer) steps[i], (String) steps[i + 1]);
            }
            click(screen, button);
            assertEquals(steps[i + 2], banner(screen));
            // The banner is closed before the next tap, so each message that is read belongs to
            // that tap alone.
            closeBanner();
        }
    }

    @Test
    public void signUpAndLoginCheckTheirFieldsInOrder() {
        checksInOrder(start(SignUp.class), R.id.btn_sign_up,
                null, null, "Please provide full name",
                R.id.et_full_name, "Ada", "Please provide email address",
                R.id.et_email, "ada@", "The  email address is invalid",
                R.id.et_email, "ada@example.com", "Please provide password",
                R.id.et_pwd, "short", "Password needs to be at least 8 characters long",
                R.id.et_pwd, "password1", "Please provide password again",
                R.id.et_retype_pwd, "password2", "Password did not match");
        // The login form checks the email's format, and then only the password's length. A
        // mismatch cannot happen there, because there is no second password field.
        checksInOrder(start(Login.class), R.id.btn_log_in,
                null, null, "Please provide your email",
                R.id.et_email_login, "ada.example.com", "Please provide a valid email",
                R.id.et_email_login, "ada@example.com", "Please provide your password",
                R.id.et_pwd_login, "short", "Password must be at least 8 characters long");
    }

    @Test
    public void changePasswordChecksItsFieldsInOrder() {
        // The same length message, ending with a full stop, is expected for both the current and
        // the new password. The confirm field gets a third password, so the last step fails on the
        // mismatch.
        checksInOrder(start(ResetPassword.class), R.id.btn_change_pwd,
                null, null, "Please provide current password",
                R.id.et_current_pwd, "short", "Password must be at least 8 characters long.",
                R.id.et_current_pwd, "password1", "Please provide new password",
                R.id.et_new_pwd, "short", "Password must be at least 8 characters long.",
                R.id.et_new_pwd, "password2", "Please provide new password again",
                R.id.et_conform_new_pwd, "password3", "Password did not match");
    }

    @Test
    public void addDeliveryChecksItsFieldsInOrder() {
        // The deliveryItem extra lists a DHL parcel numbered JD1. The last step types those same
        // two values, so it is expected to be refused as a delivery already tracked.
        String tracked = "[{\"courier_name\":\"DHL\",\"tracking_number\":\"JD1\"}]";
        AddDelivery add = start(AddDelivery.class, new Intent(RuntimeEnvironment.getApplication(), AddDelivery.class)
                .putExtra("deliveryItem", tracked).putExtra("callStatus", "0"));
        checksInOrder(add, R.id.btn_start_tracking,
                null, null, "Please provide parcel description",
                R.id.et_describe_parcel, "Camera", "Please provide tracking number",
                R.id.et_parcel_tracking_no, "JD1", "Please select courier.",
                R.id.auto_text_courier, "DHL", "You’re already tracking that delivery");
    }

    @Test
    public void ratingNeedsStarsAndAReasonBelowFour() throws Exception {
        StandInServer.Account account = loggedIn("stars@example.com");
        String id = addDelivery(account, "Shoes", "AP100200300AU", "australia-post");
        MyDeliveries screen = DeliveryJobsTest.myDeliveries("logIn");
        // The popup is opened for the id that addDelivery returned, and it is then found as the
        // latest dialog Robolectric has shown.
        new CustomPopup(screen).ShowAlert(id);
        Dialog popup = ShadowDialog.getLatestDialog();
        TextView message = popup.findViewById(R.id.tv_error_msg);
        // Confirming with no stars set is refused, and the message appears in the popup's own
        // tv_error_msg rather than on the screen.
        popup.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Please provide ratings", message.getText().toString());
        closeBanner();

        ((RatingBar) popup.findViewById(R.id.ratingBar)).setRating(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((TextView) popup.findViewById(R.id.et_feedback_comment_box)).setText("Left at the gate");
        popup.findViewById(R.id.btn_confirm).performClick();
        // Waits until the server marks the delivery's feedback as left, and only then compares the
        // comment it stored.
        waitFor(() -> account.deliveries.get(0).feedbackLeft);
        assertEquals("Left at the gate", account.deliveries.get(0).feedback.get("comment").getAsString());
    }

    @Test
    public void countryAndStateLookups() {
        Context context = RuntimeEnvironment.getApplication();
        // The country code matches regardless of case ("au"), and gives the name and an id joined
        // by a comma. That id, "13", is what the state lookups below take as their country. An
        // unknown code gives null.
        assertEquals("Australia,13", CommonMethods.getCountryName(context, "au"));
        assertNull(CommonMethods.getCountryName(context, "ZZ"));
        // The state matches by abbreviation or by full name in any case, within the given country
        // id. So "WA" is Western Australia under 13 and Washington under 226, and NSW is not found
        // under 226.
        assertEquals("New South Wales", CommonMethods.getStateName(context, "NSW", "13"));
        assertEquals("Victoria", CommonMethods.getStateName(context, "victoria", "13"));
        assertEquals("Western Australia", CommonMethods.getStateName(context, "WA", "13"));
        assertEquals("Washington", CommonMethods.getStateName(context, "WA", "226"));
        assertNull(CommonMethods.getStateName(context, "NSW", "226"));
    }

    /**
     * Sets the device fix, hands AreWeThereIntentService an intent whose lat and lng extras give
     * the point the fix is compared with, and returns the home status the service saved in shared
     * preferences.
     */
    private static String presenceAt(double latitude, double longitude) throws Exception {
        gpsFixAt(latitude, longitude);
        Context context = RuntimeEnvironment.getApplication();
        // The coordinates go in as strings, not doubles.
        Intent alarm = new Intent(context, AreWeThereIntentService.class).putExtra("lat", "-33.8688").putExtra("lng", "151.2093");
        new AreWeThereIntentService().onReceive(context, alarm);
        return new SharedPreference(context).getStringValues(CommonDef.SharedPrefKeys.USER_HOME_STATUS);
    }

    @Test
    public void atHomeMeansWithin150MetresOfHome() throws Exception {
        // One degree of longitude on the equator gives 111.19, so distance works in kilometres
        // with an Earth radius near 6371 km (6371 × π / 180 ≈ 111.19).
        assertEquals(111.19, HaversineDistance.distance(0, 0, 0, 1), 0.01);
        loggedIn("where@example.com");
        // 0.0009 degrees of latitude are about 100 m, 0.0018 about 200 m.
        assertEquals("AT HOME", presenceAt(-33.8697, 151.2093));
        assertEquals("NOT AT HOME", presenceAt(-33.8706, 151.2093));
    }

    @Test
    public void deleteCarriesItsBodyThroughOwnHttpClientStack() throws Exception {
        StandInServer.Account account = loggedIn("body@example.com");
        String id = addDelivery(account, "Shoes", "AP100200300AU", "australia-post");
        // A DELETE that carries a JSON body holding the deliveryID. The getHeaders override adds
        // the account's API key, which the server asks for.
        JsonObjectRequest delete = new JsonObjectRequest(Request.Method.DELETE, server.baseUrl() + "consumer/deliveries",
                new JSONObject().put("deliveryID", id), null, null) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                return Collections.singletonMap("X-Consumer-apiKey", account.apiKey);
            }
        };
        // The request goes straight through OwnHttpClientStack on the HttpClient that
        // MySSLSocketFactory builds, with no Volley queue in between.
        OwnHttpClientStack stack = new OwnHttpClientStack(MySSLSocketFactory.getNewHttpClient("test"));
        // No extra headers are passed, so only the API key from getHeaders() is sent. A 200 answer
        // together with an empty delivery list shows that the body reached the server.
        assertEquals(200, stack.performRequest(delete, Collections.emptyMap()).getStatusLine().getStatusCode());
        assertTrue(account.deliveries.isEmpty());
    }

    @Test
    public void deliveredRowsAreTypeOneAndOthersTypeZero() {
        // The rows differ only in their last two arguments. "a" (true, true) and "b" (false, true)
        // are type 1, while "c" (false, false) and "d" (null, null) are type 0. So the seventh
        // argument alone decides the type, and null counts like "false".
        CustomDeliveryListAdapter adapter = new CustomDeliveryListAdapter(null, new ArrayList<>(Arrays.asList(
                new DeliveryListItems("a", "s", "DHL", "1", "1", "true", "true"),
                new DeliveryListItems("b", "s", "DHL", "2", "2", "false", "true"),
                new DeliveryListItems("c", "s", "DHL", "3", "3", "false", "false"),
                new DeliveryListItems("d", "s", "DHL", "4", "4", null, null))));
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals(0, adapter.getItemViewType(2));
        assertEquals(0, adapter.getItemViewType(3));
    }

    @Test
    public void swipeMenuClosesOnSwipeBackOrATouchElsewhereAndTapsStillOpenRows() throws Exception {
        StandInServer.Account account = loggedIn("swipe@example.com");
        addDelivery(account, "Shoes", "AP100200300AU", "australia-post");
        addDelivery(account, "Books", "AP400500600AU", "australia-post");
        MyDeliveries screen = DeliveryJobsTest.myDeliveries("logIn");
        ListView list = screen.findViewById(R.id.list_deliveries);
        // swipe slides row 1 open, so its scrollX becomes positive while its menu shows.
        DeliveryJobsTest.swipe(list, 1);
        assertTrue(list.getChildAt(1).getScrollX() > 0);
        // A tap on another row only closes the open menu. It must not also open that row, so no
        // activity starts.
        touch(list, 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(0, list.getChildAt(1).getScrollX());
        assertNull(shadowOf(screen).getNextStartedActivity());

        DeliveryJobsTest.swipe(list, 1);
        // A down at x 50, then a move and an up at x 300, is a swipe to the right, and it closes
        // row 1's menu.
        touch(list, 1, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        assertEquals(0, list.getChildAt(1).getScrollX());

        // With no menu open, the same tap on row 0 starts TrackingEvents, once the main looper has
        // run for 500 ms.
        touch(list, 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(TrackingEvents.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Touches the row: a tap, or with a move a swipe to the right. */
    private static void touch(ListView list, int position, int... actions) {
        // Every event lands 20 px below the row's top, inside that row.
        float y = list.getChildAt(position).getTop() + 20;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // ACTION_DOWN is always at x 50. With exactly two actions, a tap, the up is at 50 as
            // well. Otherwise the later events sit at 300, a 250 px move to the right.
            float x = actions[i] == MotionEvent.ACTION_DOWN || actions.length == 2 ? 50 : 300;
            // All events share downTime t and step 10 ms apart, as the events of one gesture do.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], x, y, 0));
        }
    }

    @Test
    public void unknownKeyAndNoConnectionShowRedBanners() throws Exception {
        // A key the server does not know, so the feedback post is expected to come back as
        // Unauthorized.
        new SharedPreference(RuntimeEnvironment.getApplication()).setKeyValues(CommonDef.SharedPrefKeys.API_KEY, "stale");
        Feedback feedback = start(Feedback.class);
        type(feedback, R.id.et_feedback_name, "Ada");
        type(feedback, R.id.et_your_feedback, "Hello");
        click(feedback, R.id.btn_send_feedback);
        waitForBanner(feedback, "Unauthorized");

        String[] answer = new String[1];
        // The request goes to port 9 on the loopback address, where the test expects no connection
        // to be made.
        VolleyRequest request = new VolleyRequest(feedback, Request.Method.POST, new JSONObject(), "http://127.0.0.1:9/", false, 1);
        // The listener joins the status and the result into answer[0]. The one-slot array lets the
        // lambda write it, and lets waitFor see when it has been set.
        request.asyncInterface = (result, code, status) -> answer[0] = status + " " + result;
        request.request();
        // With no connection, VolleyRequest reports status 1001 together with its own message,
        // instead of a server answer.
        waitFor(() -> answer[0] != null);
        assertEquals("1001 Internet connection not available.", answer[0]);
    }

    /** Held for longer than a request and its one retry may wait, the server answers nothing. */
    @Test
    public void noAnswerInTimeShowsARedBannerAndCrashesNothing() throws Exception {
        loggedIn("silent@example.com");
        Login login = start(Login.class);
        type(login, R.id.et_email_login, "silent@example.com");
        type(login, R.id.et_pwd_login, "password1");
        // The login is sent while the test holds the server's monitor. Per the method's note, the
        // server gives no answer for as long as the lock is held.
        synchronized (server) {
            start(MyDetails.class);
            click(login, R.id.btn_log_in);
            // Sleeping on the test thread keeps the lock for the full 32 s. The banner is checked
            // only after the lock is released.
            Thread.sleep(32000);
        }
        waitForBanner(login, "Error occurred.Please try again");
    }
}
