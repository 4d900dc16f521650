// Stand-in for Google Mobile Ads' AdListener (no network here): the callbacks the code overrides.
// A failed load is reported through both onAdFailedToLoad forms, as the old and new SDK callers expect.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(3); // 3: no fill
    }

    public void onAdImpression() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
