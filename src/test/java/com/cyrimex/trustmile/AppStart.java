/*
 * Test that starts the app as a launcher would, under Robolectric. It starts a StandInServer,
 * points both URL properties at it, finds the launcher activity in the manifest and runs it
 * through setup. It then prints the text and hints of every visible view on that screen. It
 * asserts nothing and only prints the output.
 */
package com.cyrimex.trustmile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;

/**
 * Starts the app in its host: the stand-in server, then the manifest's launcher screen, and prints
 * what that screen shows. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(0, new File("."));
        // Both properties must be set before setup(), because the activity may contact the server
        // while it is created.
        System.setProperty("trustmile.server.url", server.baseUrl());
        System.setProperty("trustmile.geocode.url", server.baseUrl());

        Context app = RuntimeEnvironment.getApplication();
        // Limiting the query to the app's own package keeps other launchers out of the result.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // Makes the intent explicit, so the activity receives the same intent a launch would give
        // it.
        launcher.setClassName(app, info.activityInfo.name);
        // The class is loaded by name from the resolved entry, so no screen class is hard-coded.
        // setup() runs the activity through resume.
        Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();
        System.out.println("== " + info.activityInfo.name + " shows:");
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        // A view that is not shown prints nothing, and its children are skipped too.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints the text when there is any. Otherwise it prints the hint in brackets, so
            // empty input fields still show up.
            if (text.getText().length() > 0) {
                System.out.println(text.getText());
            } else if (text.getHint() != null) {
                System.out.println("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
