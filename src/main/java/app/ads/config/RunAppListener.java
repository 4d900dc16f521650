package app.ads.config;

/**
 * Callback that receives a result string; the fetch passes "run_app" once it ends, failed or not.
 */
public interface RunAppListener {
    public abstract void onResult(String result);
}
