/*
 * Builds every screen on one shell layout: onCreate sets up the helpers, inflates the subclass's
 * layout into the shell's content frame, puts the title in the action bar and wires the drawer
 * list. The action button only toggles the drawer's visibility. A pick in the drawer hides it
 * again, then asks Opener for that screen unless currentActivity() names the screen already shown.
 * Subclasses must call super.onCreate before using opener, prefs, alerts or hideNavigationDrawer,
 * since all of them are set there.
 */
package com.cyrimex.trustmile.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.alerts.Alerts;
import com.cyrimex.trustmile.helpers.Opener;
import com.cyrimex.trustmile.helpers.SharedPreference;

/**
 * A screen with the app's action bar: its title, and an action button that opens the navigation
 * drawer. Subclasses give their layout, title and name; opener, prefs and alerts are ready before
 * their own onCreate code runs.
 */
public abstract class BaseActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * The screen each entry of R.array.drawer_items opens, by currentActivity() name.
     */
    private static final String[] DRAWER_SCREENS = {"MyDeliveries", "MyDetails", "CoolStuff", "ResetPassword", "Feedback"};

    protected Opener opener;
    protected SharedPreference prefs;
    protected Alerts alerts;
    private ListView drawerList;
    private ImageButton ibtnDrawer;

    /**
     * Layout resource inflated into R.id.content_frame of the shell; its views exist once
     * super.onCreate returns.
     */
    protected abstract int getLayoutId();

    protected abstract String actionBarTitle();

    /**
     * Compared with DRAWER_SCREENS, so it must return the same string as the matching entry, for
     * example "MyDetails", or the drawer will reopen the current screen.
     */
    protected abstract String currentActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        opener = new Opener(this);
        prefs = new SharedPreference(this);
        alerts = new Alerts(this);
        setContentView(R.layout.activity_base);
        // Attaching to the content frame puts the subclass's views inside the shell, so
        // findViewById in the subclass finds both.
        getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.content_frame), true);
        ((TextView) findViewById(R.id.tv_action)).setText(actionBarTitle());

        drawerList = (ListView) findViewById(R.id.lv_drawer);
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener(this);
        ibtnDrawer = (ImageButton) findViewById(R.id.ibtn_action);
        ibtnDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerList.setVisibility(drawerList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Opens the screen picked in the drawer, unless it is this one.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        drawerList.setVisibility(View.GONE);
        // The position indexes DRAWER_SCREENS and the switch alike, so both must follow the order
        // of R.array.drawer_items; picking entry 1 while on MyDetails returns here with nothing
        // opened.
        if (DRAWER_SCREENS[position].equals(currentActivity())) {
            return;
        }
        switch (position) {
            case 0:
                opener.MyDeliveries("");
                break;
            case 1:
                opener.MyDetails();
                break;
            case 2:
                opener.CoolStuff();
                break;
            case 3:
                opener.ResetPassword();
                break;
            case 4:
                opener.Feedback();
                break;
        }
    }

    /**
     * Hides the action button as well, so the drawer cannot be opened again on this screen.
     */
    protected void hideNavigationDrawer() {
        drawerList.setVisibility(View.GONE);
        ibtnDrawer.setVisibility(View.GONE);
    }
}
