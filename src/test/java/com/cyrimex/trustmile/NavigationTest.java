/*
 * Drives the logged-in deliveries screen through its side drawer, and the tracking screen through
 * its bottom bar, and checks which activity each tap starts or finishes. The drawer test opens the
 * drawer with the action button and taps its five rows in turn. Each tap must close the drawer, so
 * the drawer is opened again before the next row. Row 0 must start nothing, and the other rows map
 * by position to MyDetails, CoolStuff, ResetPassword and Feedback. Back and home taps are judged
 * by whether the screen is finishing rather than by what starts next.
 */
package com.cyrimex.trustmile;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyrimex.trustmile.activities.AddDelivery;
import com.cyrimex.trustmile.activities.CoolStuff;
import com.cyrimex.trustmile.activities.Feedback;
import com.cyrimex.trustmile.activities.MyDeliveries;
import com.cyrimex.trustmile.activities.MyDetails;
import com.cyrimex.trustmile.activities.ResetPassword;
import com.cyrimex.trustmile.activities.SignUp;
import com.cyrimex.trustmile.activities.TrackingEvents;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: the drawer, the back buttons and the bottom bar.
 */
public class NavigationTest extends AppTestBase {

    @Test
    public void drawerReachesEachScreenAndBackButtonsClose() throws Exception {
        loggedIn("nav@example.com");
        MyDeliveries deliveries = DeliveryJobsTest.myDeliveries("logIn");
        ListView drawer = deliveries.findViewById(R.id.lv_drawer);
        assertFalse(drawer.isShown());
        click(deliveries, R.id.ibtn_action);
        DeliveryJobsTest.layout();
        assertTrue(drawer.isShown());
        // Listed in drawer row order, so index i names the screen row i must open; null marks row
        // 0, which must start no activity at all.
        List<Class<?>> screens = Arrays.asList(null, MyDetails.class, CoolStuff.class, ResetPassword.class, Feedback.class);
        for (int i = 0; i < screens.size(); i++) {
            // Position and id both come from the loop index, and getChildAt(i) gives row i only
            // while every row is a child view of the list, so the drawer must be open and laid out
            // here.
            drawer.performItemClick(drawer.getChildAt(i), i, i);
            assertFalse(drawer.isShown());
            // Reads the intent the tap just started, and with it clears that intent, so each loop
            // pass sees only its own row's intent.
            Intent opened = shadowOf(deliveries).getNextStartedActivity();
            if (screens.get(i) == null) {
                assertNull(opened);
            } else {
                assertEquals(screens.get(i).getName(), opened.getComponent().getClassName());
            }
            // The tap above closed the drawer, so it is reopened before the next row is clicked.
            click(deliveries, R.id.ibtn_action);
            DeliveryJobsTest.layout();
        }

        ResetPassword reset = start(ResetPassword.class);
        // The back button on ResetPassword has to finish that screen rather than start another
        // one.
        click(reset, R.id.ibtn_back);
        assertTrue(reset.isFinishing());
        SignUp signUp = start(SignUp.class);
        assertEquals(View.GONE, signUp.findViewById(R.id.ibtn_action).getVisibility());
    }

    @Test
    public void bottomBarGoesHomeOrAdds() throws Exception {
        addDelivery(loggedIn("bar@example.com"), "Shoes", "AP100200300AU", "australia-post");
        MyDeliveries deliveries = DeliveryJobsTest.myDeliveries("logIn");
        ListView list = deliveries.findViewById(R.id.list_deliveries);
        // Row 0 is the one delivery added above, and tapping it opens its tracking screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TrackingEvents tracking = next(deliveries, TrackingEvents.class);
        click(tracking, R.id.btn_add);
        // The add button on the tracking screen must pass callStatus "0" to AddDelivery.
        assertEquals("0", nextIntent(tracking, AddDelivery.class).getStringExtra("callStatus"));
        click(tracking, R.id.btn_home);
        assertTrue(tracking.isFinishing());
    }
}
