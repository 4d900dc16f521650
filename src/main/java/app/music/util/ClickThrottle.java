package app.music.util;

import android.os.SystemClock;

/**
 * One debounce for every button and row of the app: a click that comes less than
 * MIN_INTERVAL_MS after the last allowed click is dropped.
 */
public class ClickThrottle {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime = -MIN_INTERVAL_MS;

    public static boolean allowClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
