/*
 * Wraps one SharedPreferences file, named by Utils.PREFS_FILE, behind a lazily created
 * process-wide instance with string and boolean setters and a string getter.
 */
package com.oblanex.finitymeet.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class PrefsManager {
    private static PrefsManager instance;
    private static SharedPreferences PREFS;
    public Context context;

    /**
     * Only the first call creates the instance, so the context passed then is the one kept and
     * later contexts are ignored.
     */
    public static PrefsManager getInstance(@NonNull Context context) {
        if (PrefsManager.instance == null) {
            synchronized (PrefsManager.class) {
                if (PrefsManager.instance == null) {
                    PrefsManager.instance = new PrefsManager(context);
                }
            }
        }
        return PrefsManager.instance;
    }
    private PrefsManager(@NonNull Context context) {
        PrefsManager.PREFS = context.getSharedPreferences(Utils.PREFS_FILE, Context.MODE_PRIVATE);
        this.context = context;
    }

    public SharedPreferences getPrefs() {
        return PrefsManager.PREFS;
    }

    public String getItem(String key) {
        // A missing key reads as an empty string, which SettingsActivity relies on when it calls
        // length() without a null check.
        return PrefsManager.PREFS.getString(key, "");
    }

    public void setItem(String key, String value) {
        SharedPreferences.Editor editor = PrefsManager.PREFS.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background without
        // reporting failure.
        editor.apply();
    }

    public void setBoolean(String key, boolean isTrue) {
        SharedPreferences.Editor editor = PrefsManager.PREFS.edit();
        editor.putBoolean(key, isTrue);
        editor.apply();
    }

    /**
     * Returns null until getInstance has run once, because the constructor is what sets PREFS.
     */
    public static SharedPreferences getPreferences() {
        return PREFS;
    }
}
