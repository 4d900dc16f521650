package app.ads.config;

/**
 * Callback that receives a result string; the fetch failure path passes "run_app".
 */
public interface RunAppListener {
    public abstract void onResult(String result);
}
