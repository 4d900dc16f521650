// Stand-in for Google Mobile Ads' LoadAdError (no network here): the error of a failed load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
