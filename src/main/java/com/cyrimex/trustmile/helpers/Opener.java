/*
 * Wraps startActivity on the activity given at construction: each public method builds an Intent
 * for one screen, puts in the string extras that screen reads, and starts it. Screens that take no
 * extras go through open. SignIn, MyDeliveries and CoolStuff add FLAG_ACTIVITY_CLEAR_TOP, so an
 * instance already in the task is brought back and the screens above it are finished.
 */
package com.cyrimex.trustmile.helpers;

import android.app.Activity;
import android.content.Intent;

import com.cyrimex.trustmile.activities.AddDelivery;
import com.cyrimex.trustmile.activities.CoolStuff;
import com.cyrimex.trustmile.activities.Feedback;
import com.cyrimex.trustmile.activities.ForgotPassword;
import com.cyrimex.trustmile.activities.Login;
import com.cyrimex.trustmile.activities.MyDetails;
import com.cyrimex.trustmile.activities.PrivacyPolicy;
import com.cyrimex.trustmile.activities.ResetPassword;
import com.cyrimex.trustmile.activities.SignUp;
import com.cyrimex.trustmile.activities.TermsOfService;
import com.cyrimex.trustmile.activities.TrackingEvents;
import com.cyrimex.trustmile.activities.UserDetailsMap;
import com.cyrimex.trustmile.activities.VerifyAccount;

/**
 * Opens the app's screens from the given activity, with the extras each screen reads.
 */
public class Opener {

    private Activity activity;

    public Opener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Plain launch: a new instance goes on top of the task even if one is already open.
     */
    private void open(Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
    }

    /**
     * Returns to Login, closing the screens above it.
     */
    public void SignIn(String flag) {
        Intent intent = new Intent(activity, Login.class);
        // Extra names such as "flagLogIn" must match what the target screen reads; renaming one on
        // only one side makes the screen see null.
        intent.putExtra("flagLogIn", flag);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Returns to one fresh My Deliveries, closing the screens above it. The flag picks its banner.
     */
    public void MyDeliveries(String flag) {
        Intent intent = new Intent(activity, com.cyrimex.trustmile.activities.MyDeliveries.class);
        intent.putExtra("flag", flag);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Carries no "delivery" extra, which is all that sets it apart from EditDelivery.
     */
    public void AddDelivery(String deliveryListJson, String callStatus) {
        Intent intent = new Intent(activity, AddDelivery.class);
        intent.putExtra("deliveryItem", deliveryListJson);
        intent.putExtra("callStatus", callStatus);
        activity.startActivity(intent);
    }

    /**
     * Opens AddDelivery in update mode for the given delivery.
     */
    public void EditDelivery(String deliveryJson, String deliveryListJson, String callStatus) {
        Intent intent = new Intent(activity, AddDelivery.class);
        intent.putExtra("delivery", deliveryJson);
        intent.putExtra("deliveryItem", deliveryListJson);
        intent.putExtra("callStatus", callStatus);
        activity.startActivity(intent);
    }

    /**
     * Every value, position included, travels as a string, so the receiving screen gets strings
     * only.
     */
    public void TrackingEvents(String deliveryJson, String deliveryListJson, String position, String flag) {
        Intent intent = new Intent(activity, TrackingEvents.class);
        intent.putExtra("deliveryDetails", deliveryJson);
        intent.putExtra("deliveryListObject", deliveryListJson);
        intent.putExtra("position", position);
        intent.putExtra("flag", flag);
        activity.startActivity(intent);
    }

    /**
     * Latitude and longitude are passed as strings, exactly as the caller formats them.
     */
    public void UserDetailsMap(String latitude, String longitude, String showVenue, String searchVenue, String flag) {
        Intent intent = new Intent(activity, UserDetailsMap.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("showVenue", showVenue);
        intent.putExtra("searchVenue", searchVenue);
        intent.putExtra("flag", flag);
        activity.startActivity(intent);
    }

    /**
     * Returns to Cool Stuff, closing the screens above it.
     */
    public void CoolStuff() {
        Intent intent = new Intent(activity, CoolStuff.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public void SignUp() {
        open(SignUp.class);
    }

    public void ForgotPassword() {
        open(ForgotPassword.class);
    }

    public void PrivacyPolicy() {
        open(PrivacyPolicy.class);
    }

    public void TermsOfService() {
        open(TermsOfService.class);
    }

    public void VerifyAccount() {
        open(VerifyAccount.class);
    }

    public void MyDetails() {
        open(MyDetails.class);
    }

    public void ResetPassword() {
        open(ResetPassword.class);
    }

    public void Feedback() {
        open(Feedback.class);
    }

    /**
     * Closes the current screen.
     */
    public void Back() {
        // Ends only this activity, so the user lands on whatever screen is below it in the task.
        activity.finish();
    }
}
