package com.alrivan.appmusic.musicplayer.iap_sub;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import app.ads.config.AdConfigManager;

/**
 * The remove-ads purchase state. Only RemoveAdDialog's billing callbacks write it, so without a
 * purchase the user stays unpaid.
 */
public class SubscriptionChecker {
    private static final String PRODUCT_ID = "remove_ads";
    private static final String KEY_PREMIUM = "REMOVE_ADS_PURCHASED";

    public static String getProductId() {
        return PRODUCT_ID;
    }

    public static void setPremium(Context context, boolean premium) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREMIUM, premium).apply();
    }

    public static boolean isSubscribed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREMIUM, false);
    }

    /**
     * Ads may show while the user has not bought remove-ads and the remote config's "premium"
     * switch is off (exactly "false").
     */
    public static boolean isAdsAllowed(Context context) {
        return !isSubscribed(context) && AdConfigManager.getPremiumStatus(context).equals("false");
    }

    /**
     * Billing reports a product only as bought or not, so no grace period is ever in force.
     */
    public static boolean isInGracePeriod(Context context) {
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
