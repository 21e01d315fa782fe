/*
 * Builds dialogs on the activity given at construction; alertToExit is the only one, and its Yes
 * button ends the app's screens through that activity.
 */
package com.cyrimex.trustmile.alerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dialogs shown over a screen.
 */
public class Alerts {

    private Activity activity;

    public Alerts(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks whether to leave the app: yes closes every screen of it, no only the dialog.
     */
    public void alertToExit() {
        // Not cancelable, so back or a touch outside does not dismiss it, and one of the two
        // buttons must be chosen.
        new AlertDialog.Builder(activity)
                .setTitle("TrustMile")
                .setMessage("Do you want to exit the app?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finishAffinity finishes this activity and those below it in the task
                        // that share its affinity.
                        activity.finishAffinity();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
