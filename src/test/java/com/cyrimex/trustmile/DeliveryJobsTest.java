/*
 * Robolectric tests that drive the delivery screens against the shared server. Deliveries are
 * usually created over HTTP, and the screen is then started or refreshed to load them. Rows are
 * checked by child index, and swipe gestures are sent as raw MotionEvents to SwipeMenuListView.
 * Each test ends by checking both the banner the app shows and the state the server recorded.
 */
package com.cyrimex.trustmile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyrimex.trustmile.activities.AddDelivery;
import com.cyrimex.trustmile.activities.Feedback;
import com.cyrimex.trustmile.activities.MyDeliveries;
import com.cyrimex.trustmile.activities.TrackingEvents;
import com.cyrimex.trustmile.objects.DeliveryListItems;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6 to 12: the deliveries list, adding, editing, deleting, tracking and rating deliveries,
 * and feedback on the app.
 */
public class DeliveryJobsTest extends AppTestBase {

    /**
     * Starts the screen with a flag extra, which some flags use to choose the banner shown on
     * arrival. It waits until the list has an adapter or the empty view is shown, whichever comes
     * first.
     */
    static MyDeliveries myDeliveries(String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDeliveries.class).putExtra("flag", flag);
        MyDeliveries screen = start(MyDeliveries.class, intent);
        ListView list = screen.findViewById(R.id.list_deliveries);
        waitFor(() -> list.getAdapter() != null || screen.findViewById(R.id.ll_no_deliveries).isShown());
        // Idles a short while so the list lays out its rows, since getChildAt returns nothing
        // before layout.
        layout();
        return screen;
    }

    static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Uses child indexes, which match adapter positions only while the first visible row is 0, as
     * it is in these short lists.
     */
    static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Swipes the row to the left with the finger, and gives the titles of the menu it shows. */
    static List<String> swipe(ListView list, int position) {
        // The gesture runs through the middle of the row, so pointToPosition lands on it.
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger moves from 300 to 20, 280 px to the left: 40 px and then 110 px of moves, and
        // the up at 20. swipeTo clamps the scroll at the menu's width, so this is enough to open a
        // menu that is only partly wide.
        float[] xs = {300, 260, 150, 20};
        for (int i = 0; i < xs.length; i++) {
            // The first event is a down, the last is an up, and those between are moves. All share
            // one down time and are 10 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], y, 0));
        }
        List<String> shown = new ArrayList<>();
        // Child 1 of a SwipeMenuLayout is its menu, because the constructor adds the content
        // first.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            // This reduces to item.getLeft() <= scrollX, which counts an item whose left edge lies
            // within the revealed part. For example, with two 150 px items and scrollX 300, lefts
            // 0 and 150 both count.
            if (item.getLeft() - row.getScrollX() + row.getWidth() < row.getWidth() + 1) {
                shown.add(((TextView) item).getText().toString());
            }
        }
        return shown;
    }

    static void tapMenuItem(ListView list, int position, String title) {
        ArrayList<View> found = new ArrayList<>();
        list.getChildAt(position).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match in that row. get(0) throws when no view has the title.
        found.get(0).performClick();
    }

    /**
     * Deliveries are added and removed behind the app's back. Each pull-to-refresh must redraw the
     * list or the empty view and stop the spinner.
     */
    @Test
    public void listsDeliveries() throws Exception {
        StandInServer.Account account = loggedIn("list@example.com");
        MyDeliveries empty = myDeliveries("addedDelivery");
        assertTrue(empty.findViewById(R.id.ll_no_deliveries).isShown());
        assertEquals("New delivery added", banner(empty));

        // Added over HTTP, so the screen shows them only after the next refresh.
        String shoes = addDelivery(account, "Shoes", "AP100200300AU", "australia-post");
        String books = addDelivery(account, "Books", "AP400500600AU", "australia-post");
        pullToRefresh(empty);
        ListView list = empty.findViewById(R.id.list_deliveries);
        assertEquals(View.GONE, empty.findViewById(R.id.ll_no_deliveries).getVisibility());
        assertEquals(2, list.getChildCount());
        assertEquals("Shoes", rowText(list, 0, R.id.tv_parcel_description));
        assertEquals("Delivered", rowText(list, 0, R.id.tv_parcel_status));
        assertEquals("Australia Post, AP100200300AU", rowText(list, 0, R.id.tv_courier_name_plus_tracking_no));
        assertTrue(list.getChildAt(0).findViewById(R.id.btn_leave_feedback).isShown());
        assertEquals("Onboard for delivery", rowText(list, 1, R.id.tv_parcel_status));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.btn_leave_feedback).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_feedback_ok).getVisibility());

        // Removed elsewhere: the next pull empties the list and stops the spinner.
        http("DELETE", "consumer/deliveries", account.apiKey, "{\"deliveryID\":\"" + shoes + "\"}");
        http("DELETE", "consumer/deliveries", account.apiKey, "{\"deliveryID\":\"" + books + "\"}");
        pullToRefresh(empty);
        assertEquals(0, list.getChildCount());
        assertTrue(empty.findViewById(R.id.ll_no_deliveries).isShown());

        // Any other answer, here an unknown key, stops the spinner too.
        account.apiKey = "replaced";
        pullToRefresh(empty);
        assertEquals("Error occurred.Please try again", banner(empty));
    }

    /** Pulls the list down as a finger would start it, and waits for the spinner to stop. */
    static void pullToRefresh(MyDeliveries screen) {
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh);
        swipe.setRefreshing(true);
        screen.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        layout();
    }

    /**
     * A courier name that is not a known courier is refused with a banner. A chosen suggestion
     * then decides the slug the server stores.
     */
    @Test
    public void addsADelivery() throws Exception {
        StandInServer.Account account = loggedIn("add@example.com");
        MyDeliveries deliveries = myDeliveries("logIn");
        click(deliveries, R.id.btn_add);
        AddDelivery add = next(deliveries, AddDelivery.class);
        type(add, R.id.et_describe_parcel, "Camera");
        type(add, R.id.et_parcel_tracking_no, "JD014600003828");
        AutoCompleteTextView courier = add.findViewById(R.id.auto_text_courier);
        courier.requestFocus();
        courier.setText("Pigeon Post");
        click(add, R.id.btn_start_tracking);
        assertEquals("Invalid courier name", banner(add));
        // The banner disables the buttons, so it must close before the next click() passes the
        // enabled check.
        closeBanner();

        // A tapped suggestion holds until the field is left; a name typed on a later visit wins.
        choose(courier, "Australia Post");
        // Acts like tapping the first, and only, filtered suggestion. The null view arguments mean
        // the listener must not need them.
        courier.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Moving focus away counts as leaving the field, so the following choose() counts as a
        // later visit.
        add.findViewById(R.id.et_describe_parcel).requestFocus();
        choose(courier, "DHL");
        click(add, R.id.btn_start_tracking);
        myDeliveriesOpened(add, "New delivery added");
        assertEquals("dhl", account.deliveries.get(0).courierSlug);
        assertEquals("Camera", account.deliveries.get(0).description);
    }

    /**
     * Only rows whose adapter allows swiping get a menu. Edit opens AddDelivery in update mode
     * with the row's values, and the change reaches the server.
     */
    @Test
    public void editsADeliveryFromItsSwipeMenu() throws Exception {
        StandInServer.Account account = loggedIn("edit@example.com");
        addDelivery(account, "Books", "AP400500600AU", "australia-post");
        addDelivery(account, "Voucher", "TM1", "TrustMile");
        MyDeliveries deliveries = myDeliveries("logIn");
        ListView list = deliveries.findViewById(R.id.list_deliveries);
        // Each row's own courier decides, not the row drawn last.
        swipe(list, 1);
        // The second row's courier does not allow swiping, so the gesture leaves its scroll at 0.
        assertEquals(0, list.getChildAt(1).getScrollX());
        assertEquals(List.of("Edit", "Delete"), swipe(list, 0));
        tapMenuItem(list, 0, "Edit");
        AddDelivery edit = next(deliveries, AddDelivery.class);
        assertEquals("UPDATE DELIVERY", text(edit, R.id.tv_action));
        assertEquals("Australia Post", text(edit, R.id.auto_text_courier));
        type(edit, R.id.et_describe_parcel, "Novels");
        click(edit, R.id.btn_update_tracking);
        myDeliveriesOpened(edit, "Delivery updated");
        assertEquals(2, account.deliveries.size());
        assertEquals("Novels", account.deliveries.get(1).description);
        assertEquals("AP400500600AU", account.deliveries.get(1).trackingNumber);

        // A delivery whose delivered flag the server left out still opens for editing.
        Intent noFlag = new Intent(RuntimeEnvironment.getApplication(), AddDelivery.class).putExtra("delivery",
                new Gson().toJson(new DeliveryListItems("Lamp", "Pending", "DHL", "XX2", "7", "false", null)));
        assertEquals("UPDATE DELIVERY", text(start(AddDelivery.class, noFlag), R.id.tv_action));
    }

    /**
     * Confirming the dialog sends the delete. A delivery already removed on the server produces a
     * not-found banner and keeps the screen, while a real delete reopens My Deliveries.
     */
    @Test
    public void deletesADeliveryAfterConfirming() throws Exception {
        StandInServer.Account account = loggedIn("delete@example.com");
        addDelivery(account, "Shoes", "AP100200300AU", "australia-post");
        addDelivery(account, "Lamp", "AP100200300AU", "australia-post");
        MyDeliveries deliveries = myDeliveries("logIn");
        ListView list = deliveries.findViewById(R.id.list_deliveries);
        // Removed only on the server, so the app still lists it and its delete request finds
        // nothing.
        account.deliveries.remove(0);
        assertEquals(List.of("Delete"), swipe(list, 0));
        tapMenuItem(list, 0, "Delete");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you wish to delete this delivery?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForBanner(deliveries, "The delivery was not found");

        // Row 1 is swiped before its menu item is tapped, so the Delete button exists in that row.
        swipe(list, 1);
        tapMenuItem(list, 1, "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        myDeliveriesOpened(deliveries, "Delivery deleted successfully");
        assertTrue(account.deliveries.isEmpty());
    }

    /**
     * Tapping a row opens TrackingEvents for that delivery. Rows without events show the empty
     * layout, and the header opens the edit screen only when the screen was started from a list
     * entry.
     */
    @Test
    public void showsTrackingEvents() throws Exception {
        StandInServer.Account account = loggedIn("track@example.com");
        addDelivery(account, "Shoes", "AP100200300AU", "australia-post");
        addDelivery(account, "Gift", "XX1", "dhl");
        MyDeliveries deliveries = myDeliveries("logIn");
        ListView list = deliveries.findViewById(R.id.list_deliveries);
        // Goes through ListView's item click, as a plain tap would after SwipeMenuListView passes
        // it on.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TrackingEvents tracking = next(deliveries, TrackingEvents.class);
        LinearLayout events = tracking.findViewById(R.id.ll_tracking_event_details);
        // Events load in the background, so the test waits for all three rows before reading the
        // first.
        waitFor(() -> events.getChildCount() == 3);
        assertEquals("Shoes", text(tracking, R.id.tv_tracking_delivery_description));
        View first = events.getChildAt(0);
        assertEquals("Shipping information received", ((TextView) first.findViewById(R.id.tv_tracking_status)).getText().toString());
        assertEquals("Sydney NSW", ((TextView) first.findViewById(R.id.tv_tracking_location)).getText().toString());
        assertEquals("Dec 01, 2026", ((TextView) first.findViewById(R.id.tv_tracking_date)).getText().toString());
        assertEquals("08:30 AM", ((TextView) first.findViewById(R.id.tv_tracking_time)).getText().toString());
        assertTrue(tracking.findViewById(R.id.btn_tracking_leave_feedback).isShown());

        list.performItemClick(list.getChildAt(1), 1, 1);
        TrackingEvents none = next(deliveries, TrackingEvents.class);
        waitFor(() -> none.findViewById(R.id.ll_no_tracking_events).isShown());
        assertEquals("Pending", text(none, R.id.tv_tracking_delivery_status));
        click(none, R.id.rl_tracking_delivery);
        assertTrue(nextIntent(none, AddDelivery.class).getStringExtra("delivery").contains("Gift"));

        // Opened with the delivery's id alone, there is no list entry to edit: the tap does nothing.
        String gift = account.deliveries.get(1).deliveryId;
        TrackingEvents byId = start(TrackingEvents.class, new Intent(RuntimeEnvironment.getApplication(),
                TrackingEvents.class).putExtra("flag", "1").putExtra("deliveryId", gift));
        waitFor(() -> "Pending".equals(text(byId, R.id.tv_tracking_delivery_status)));
        click(byId, R.id.rl_tracking_delivery);
        assertNull(shadowOf(byId).getNextStartedActivity());
    }

    /**
     * Rating from the tracking screen. A low rating asks for a complaint or comment, and
     * confirming with a complaint ticked marks the delivery as rated on the server and in the
     * list.
     */
    @Test
    public void ratesADelivery() throws Exception {
        StandInServer.Account account = loggedIn("rate@example.com");
        addDelivery(account, "Shoes", "AP100200300AU", "australia-post");
        MyDeliveries deliveries = myDeliveries("logIn");
        ListView list = deliveries.findViewById(R.id.list_deliveries);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TrackingEvents tracking = next(deliveries, TrackingEvents.class);
        waitFor(() -> tracking.findViewById(R.id.btn_tracking_leave_feedback).isShown());
        click(tracking, R.id.btn_tracking_leave_feedback);

        Dialog popup = ShadowDialog.getLatestDialog();
        ((RatingBar) popup.findViewById(R.id.ratingBar)).setRating(2);
        // Gives the popup's rating listener and any delayed updates time to run before the label
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Poor", ((TextView) popup.findViewById(R.id.tv_feedback_text)).getText().toString());
        assertTrue(popup.findViewById(R.id.ll_feedback_list).isShown());
        // Confirming with nothing ticked and no comment is refused with the popup's own error
        // banner.
        popup.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Please select from the list or provide a comment",
                ((TextView) popup.findViewById(R.id.tv_error_msg)).getText().toString());
        closeBanner();

        ListView complaints = popup.findViewById(R.id.lv_feedback_list);
        assertEquals(5, complaints.getAdapter().getCount());
        // Builds row 0 outside the list, so ticking its checkbox depends on the adapter's listener
        // and not on a laid-out list.
        View complaint = complaints.getAdapter().getView(0, null, complaints);
        ((CheckBox) complaint.findViewById(R.id.chk_select_feedback)).performClick();
        popup.findViewById(R.id.btn_confirm).performClick();
        MyDeliveries updated = myDeliveriesOpened(tracking, "Thanks for your feedback");
        // The reopened screen must lay out its rows before getChildAt can find the first one.
        layout();
        View row = ((ListView) updated.findViewById(R.id.list_deliveries)).getChildAt(0);
        assertTrue(row.findViewById(R.id.iv_feedback_ok).isShown());
        assertEquals(View.GONE, row.findViewById(R.id.btn_leave_feedback).getVisibility());
        StandInServer.Delivery rated = account.deliveries.get(0);
        assertTrue(rated.feedbackLeft);
        assertEquals(2, rated.feedback.get("rating").getAsInt());
        assertEquals("Parcel arrived damaged", rated.feedback.getAsJsonArray("complaint").get(0).getAsString());
    }

    /**
     * App feedback needs a name. With one supplied, the message and the logged-in email reach the
     * server, and the app returns to My Deliveries.
     */
    @Test
    public void sendsFeedbackOnTheApp() throws Exception {
        StandInServer.Account account = loggedIn("app@example.com");
        Feedback feedback = start(Feedback.class);
        assertEquals("app@example.com", text(feedback, R.id.tv_feedback_email));
        type(feedback, R.id.et_your_feedback, "Works well");
        click(feedback, R.id.btn_send_feedback);
        assertEquals("Please provide full name", banner(feedback));
        closeBanner();

        type(feedback, R.id.et_feedback_name, "Ada");
        click(feedback, R.id.btn_send_feedback);
        myDeliveriesOpened(feedback, "Thanks for your feedback");
        assertEquals("Works well", account.feedback.get(0).get("feedbackMessage").getAsString());
        assertEquals("app@example.com", account.feedback.get(0).get("consumerEmail").getAsString());
    }
}
