package app.callback;

/**
 * The star the user tapped in RateAppDialog.
 */
public interface RateAppCallback {
    void onRateOne();

    void onRateTwo();

    void onRateThree();

    void onRateFour();

    void onRateFive();
}
