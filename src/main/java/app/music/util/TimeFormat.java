package app.music.util;

import java.util.Locale;

public class TimeFormat {

    /**
     * Formats a duration in ms as m:ss, the way the player shows its times (125000 gives "2:05").
     */
    public static String formatDuration(Long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
