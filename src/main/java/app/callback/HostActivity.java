package app.callback;

/**
 * The activity hosting the library pages; each page tells it when it attaches.
 */
public interface HostActivity {
    void onFragmentAttached();
}
