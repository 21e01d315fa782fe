/*
 * Gathers static helpers used by the screens. setupUI walks a view tree and hooks hideSoftKeyboard
 * onto every non-EditText view. expand and collapse share slide, which animates a view's layout
 * height and leaves it wrapping its content or hidden. The asset methods read a bundled JSON file
 * through loadJSONFromAsset, take the array under its "database" object through database, and scan
 * it in order for the first match.
 */
package com.cyrimex.trustmile.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: the keyboard, the sliding banner and the bundled JSON assets.
 */
public class CommonMethods {

    private static final int SLIDE_DURATION = 300;

    /**
     * Makes a touch on any view outside an EditText, in this view and the groups nested in it, hide
     * the keyboard.
     */
    public static void setupUI(View view, final Activity activity) {
        // EditTexts are skipped so that touching a text field still brings the keyboard up instead
        // of hiding it.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    // Returning false leaves the touch unconsumed, so the view's own click and
                    // scroll handling still runs.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recursion covers every nested group, but only views present now; views added later
            // get no listener unless setupUI is called on them.
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUI(group.getChildAt(i), activity);
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Shows the view, sliding it open to its content's height.
     */
    public static void expand(View v) {
        // Unspecified specs measure the view at its full content height, which becomes the target
        // of the slide.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Starting at 1 pixel rather than the old height keeps the view from flashing fully open
        // once it becomes visible.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        slide(v, 0, v.getMeasuredHeight());
    }

    /**
     * Slides the view closed, then hides it.
     */
    public static void collapse(View v) {
        slide(v, v.getMeasuredHeight(), 0);
    }

    /**
     * Animates the view's height from one value to the other; at the end it wraps its content,
     * or is hidden when closed.
     */
    private static void slide(final View v, final int from, final int to) {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the last frame the height goes back to WRAP_CONTENT even when closing; the
                // GONE visibility set first is what keeps a closed view out of the layout.
                if (interpolatedTime == 1) {
                    if (to == 0) {
                        v.setVisibility(View.GONE);
                    }
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // Linear step between the two heights: sliding from 0 to 200 at time 0.5 gives
                    // 0 + (int) (200 * 0.5) = 100.
                    v.getLayoutParams().height = from + (int) ((to - from) * interpolatedTime);
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(SLIDE_DURATION);
        v.startAnimation(a);
    }

    /**
     * @return the text of the asset with this name, or null when it cannot be read
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            // The buffer is sized by available(), and the loop keeps reading because one read call
            // may fill only part of it.
            byte[] buffer = new byte[is.available()];
            int read = 0;
            while (read < buffer.length) {
                read += is.read(buffer, read, buffer.length - read);
            }
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return "name,country_id" of the country.json entry with this two-letter code, or null
     */
    public static String getCountryName(Context context, String isoCode) {
        try {
            // Any JSON error, including a missing field in one entry, ends the scan and gives
            // null.
            JSONArray countries = database(context, "country.json", "country");
            for (int i = 0; i < countries.length(); i++) {
                JSONObject country = countries.getJSONObject(i);
                // The match ignores case, so "au" and "AU" find the same entry; an entry named X
                // with country_id 7 gives "X,7".
                if (country.getString("iso_code").equalsIgnoreCase(isoCode)) {
                    return country.getString("name") + "," + country.getString("country_id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return the name of the given country's state.json entry whose abbreviation or name is
     * state, or null
     */
    public static String getStateName(Context context, String state, String countryId) {
        try {
            JSONArray states = database(context, "state.json", "state_province");
            for (int i = 0; i < states.length(); i++) {
                JSONObject entry = states.getJSONObject(i);
                // An entry must belong to countryId and match state by abbreviation or by full
                // name, both ignoring case; the first such entry wins.
                if (entry.getString("country_id").equals(countryId)
                        && (entry.getString("abbreviation").equalsIgnoreCase(state)
                        || entry.getString("name").equalsIgnoreCase(state))) {
                    return entry.getString("name");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static JSONArray database(Context context, String asset, String table) throws JSONException {
        return new JSONObject(loadJSONFromAsset(context, asset)).getJSONObject("database").getJSONArray(table);
    }
}
