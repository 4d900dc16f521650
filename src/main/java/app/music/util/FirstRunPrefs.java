/*
 * Reads and clears a first-launch flag kept under FIRST_OPEN.
 */
package app.music.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * A one-shot flag: true until markFirstOpenDone.
 */
public class FirstRunPrefs {

    public static boolean isFirstOpen(Context context) {
        // A fresh install, with no key yet, counts as first open.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("FIRST_OPEN", true);
    }

    public static void markFirstOpenDone(Context context) {
        // apply writes in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("FIRST_OPEN", false).apply();
    }
}
