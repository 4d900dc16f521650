/*
 * Wraps the default SharedPreferences for int reads and writes; each from() call makes a new
 * wrapper over the same preferences.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Int settings of the dialogs, kept in the app's default SharedPreferences.
 */
public class SettingsStore {
    private final SharedPreferences prefs;

    /**
     * Private: instances come only from from(Context).
     */
    private SettingsStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static SettingsStore from(Context context) {
        return new SettingsStore(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        // apply saves in the background, but getInt sees the value at once.
        prefs.edit().putInt(key, value).apply();
    }
}
