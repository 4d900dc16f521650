/*
 * Logging hook whose log method ignores its arguments and prints nothing.
 */
package app.ads.config;

public class DebugLog {
    public static void log(String tagClass, String message) {
    }
}
