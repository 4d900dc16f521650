package app.listener;

/**
 * Navigation and playback state shared by the screens and the service.
 */
public class NavigationState {
    /** Tag of the fragment shown in the main content area. */
    public static String currentTag = "FRG_CONTENT";
    public static boolean initialized;
    public static boolean playerPrepared;
    /** Set once the service has started playback, so the player holds a loaded track. */
    public static boolean playbackStarted;
    public static boolean isShuffle;
    public static boolean isRepeatOne;
    public static boolean isRepeatAll;
}
