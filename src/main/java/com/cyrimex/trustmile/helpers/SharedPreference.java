/*
 * Wraps one SharedPreferences file opened in private mode; writes go through apply, and reads give
 * stored strings.
 */
package com.cyrimex.trustmile.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values, kept in one private preferences file under the keys of
 * CommonDef.SharedPrefKeys.
 */
public class SharedPreference {

    private static final String PREFS_NAME = "TrustMilePrefs";
    private SharedPreferences preferences;

    public SharedPreference(Context context) {
        // Every instance opens the same named file, so values written through one are seen by the
        // others.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setKeyValues(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public void setKeyValues(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Gives "" for a key that was never set, so callers can use the value unchecked.
     */
    public String getStringValues(String key) {
        return preferences.getString(key, "");
    }
}
