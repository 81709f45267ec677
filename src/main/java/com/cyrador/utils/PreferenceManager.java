package com.cyrador.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private "CyraDorPrefs" file. apply() writes to disk asynchronously, but a read
 * right after a set in the same process already sees the new value.
 */
public class PreferenceManager {
    private static final String PREF_NAME = "CyraDorPrefs";
    private static final String PREF_AUTO_PASTE = "auto_paste";
    private static final String PREF_QUALITY = "default_quality";

    private final SharedPreferences prefs;

    public PreferenceManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setAutoPaste(boolean autoPaste) {
        prefs.edit().putBoolean(PREF_AUTO_PASTE, autoPaste).apply();
    }

    public boolean isAutoPaste() {
        // Auto-paste is on until the user turns it off.
        return prefs.getBoolean(PREF_AUTO_PASTE, true);
    }

    public void setDefaultQuality(String quality) {
        prefs.edit().putString(PREF_QUALITY, quality).apply();
    }

    public String getDefaultQuality() {
        // Returns "best" when no quality has been saved.
        return prefs.getString(PREF_QUALITY, "best");
    }
}
