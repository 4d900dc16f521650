/*
 * Loads and shows full-screen app-open ads at two moments: once during the splash screen, and
 * again when the user comes back to the app. initOpenAds loads an ad for the splash screen and
 * moves on to the main screen when that ad is dismissed or fails to load. A 10-second timer,
 * posted before the load starts, moves on anyway if no load result has arrived. preloadHomeAd
 * fetches an ad into the static homeAd slot, and showHomeAd takes it out, shows it and starts the
 * next preload. All state is static and shared by these paths, and the homeClicked flag kept by
 * AdConfigManager gates the return-to-app path.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.alrivan.appmusic.musicplayer.iap_sub.SubscriptionChecker;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;
import com.alrivan.appmusic.musicplayer.screen.SplashActivity;

import app.ads.config.AdConfigManager;
import app.ads.config.DebugLog;

import java.util.Date;

public class AppOpenAdManager {

    /**
     * Checked by hasValidCachedAd; a non-null value that is less than four hours old makes both
     * load methods return early.
     */
    private static AppOpenAd cachedAd;
    /**
     * Epoch milliseconds that isCachedAdFresh measures the four-hour window against.
     */
    public static long lastLoadTime;
    /**
     * True from the moment preloadHomeAd starts a load until its callback reports success or
     * failure, so a second preload in that interval returns early.
     */
    public static boolean homeAdLoading;
    /**
     * Each load replaces this field, so it refers to the callback of whichever request started
     * last.
     */
    private static AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Set once the splash load reports either outcome; the pending timeout checks it so it does
     * not navigate on top of a shown ad or after the callback has already navigated.
     */
    public static boolean splashAdDone;
    /**
     * Holds the ad waiting for the next return to the app; showHomeAd empties it before showing.
     */
    private static AppOpenAd homeAd;

    /**
     * Posts a check 10 seconds out that moves the splash on to the main screen only if no load
     * result has arrived, the main screen is not up, the splash screen still exists and from
     * equals "run_app"; with any other from it does nothing. The Handler binds to the calling
     * thread's looper, so the caller must be on a thread that has one.
     */
    private static void scheduleSplashTimeout(Activity activity, String from) {
        // 10 seconds timeout
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!splashAdDone && MainActivity.getInstance() == null
                        && SplashActivity.getInstance() != null
                        && from.equals("run_app")) {
                    SplashActivity.launchMainActivity(SplashActivity.getInstance());
                }
            }
        }, 10000);
    }

    private static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static AppOpenAd getHomeAd() {
        return homeAd;
    }

    /**
     * Returns at once for a null activity or when SubscriptionChecker disallows ads, and goes
     * straight to the main screen with no ad when the premium status is anything but "false".
     * Otherwise a subscribed user or a fresh cached ad ends the call with no navigation from this
     * method.
     */
    public static void initOpenAds(Activity activity, String adUnitId, String from) {
        DebugLog.log("OpenAdCtr", "init_open_ads: ");
        if (activity == null) return;
        if (!SubscriptionChecker.isAdsAllowed(activity)) return;
        String adsPremium = AdConfigManager.getPremiumStatus(activity);
        if (adsPremium.equals("false")) {
            if (SubscriptionChecker.isSubscribed(activity)) return;
            if (hasValidCachedAd()) return;

            // schedule timeout fallback
            scheduleSplashTimeout(activity, from);

            // Create a new callback.
            loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                    DebugLog.log("OpenAdCtr", "onAppOpenAdFailedToLoad: " + loadAdError.getMessage());
                    // Marking done before navigating keeps the pending timeout from launching the
                    // main screen a second time.
                    splashAdDone = true;
                    // Navigation is skipped while homeClicked is set, and the flag is reset to
                    // false on either branch.
                    if (!AdConfigManager.isHomeClicked(activity)) {
                        if (SplashActivity.getInstance() != null) {
                            // handle failed
                            SplashActivity.launchMainActivity(activity);
                        }
                    }
                    AdConfigManager.setHomeClicked(activity, false);
                }

                @Override
                public void onAppOpenAdLoaded(AppOpenAd ad) {
                    splashAdDone = true;
                    DebugLog.log("OpenAdCtr", "onAppOpenAdLoaded: ");
                    // The ad is shown only while the splash screen still exists; otherwise the
                    // loaded ad is dropped, not stored.
                    if (SplashActivity.getInstance() != null) {
                        ad.show(activity, new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                DebugLog.log("OpenAdCtr", "onAdDismissedFullScreenContent: ");
                                if (!AdConfigManager.isHomeClicked(activity)) {
                                    if (SplashActivity.getInstance() != null) {
                                        SplashActivity.launchMainActivity(activity);
                                    }
                                }
                                AdConfigManager.setHomeClicked(activity, false);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                DebugLog.log("OpenAdCtr", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                                // Unlike the dismiss path, this one navigates without checking
                                // that the splash screen exists and leaves homeClicked unchanged.
                                if (!AdConfigManager.isHomeClicked(activity)) {
                                    SplashActivity.launchMainActivity(activity);
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                DebugLog.log("OpenAdCtr", "onAdShowedFullScreenContent: ");
                            }
                        });
                    }
                }
            };

            // Requests portrait orientation; the result arrives later through loadCallback.
            AppOpenAd.load(activity, adUnitId, buildAdRequest(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        } else {
            SplashActivity.launchMainActivity(activity);
        }
    }

    /**
     * Needs both a non-null cachedAd and a lastLoadTime within the last four hours.
     */
    private static boolean hasValidCachedAd() {
        return cachedAd != null && isCachedAdFresh();
    }

    /**
     * Starts a background load of the return-to-app ad. It returns early for a null activity, ads
     * not allowed, a subscribed user, homeClicked not set, a show-open-ads setting other than
     * exactly "true", a load already in flight, or a fresh cached ad. The ad unit id comes from
     * AdConfigManager rather than a parameter.
     */
    public static void preloadHomeAd(Activity activity) {
        if (activity == null) return;
        if (!SubscriptionChecker.isAdsAllowed(activity)) return;
        if (SubscriptionChecker.isSubscribed(activity)) return;
        if (!AdConfigManager.isHomeClicked(activity)) return;
        if (!AdConfigManager.getShowOpenAds(activity).equals("true")) return;
        if (homeAdLoading) return;
        if (hasValidCachedAd()) return;
        DebugLog.log("OpenAdCtr", "OpenAdsOnResume: " +
                "init_open_ads_home: ");
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                // Clearing the flag on failure lets the next preload try again; homeAd stays as it
                // was.
                homeAdLoading = false;
            }

            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                DebugLog.log("OpenAdCtr", "OpenAdsOnResume: onAppOpenAdLoaded: ");
                homeAdLoading = false;
                setHomeAd(ad);
            }
        };
        AppOpenAd.load(activity, AdConfigManager.getOpenAdsId(activity), buildAdRequest(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        // Set after load() is called; the callback resets it when the result comes in.
        homeAdLoading = true;
    }

    /**
     * Entry point on resume: any exception from the checks or the show, including the one a null
     * activity raises at getClass, is logged and swallowed so the caller keeps running.
     */
    public static void showHomeAdOnResume(Activity activity) {
        try {
            DebugLog.log("OpenAdCtr", "OpenAdsOnResume: onHomeOpenAds: " +
                    activity.getClass().getSimpleName());
            if (SubscriptionChecker.isSubscribed(activity)) return;
            if (!AdConfigManager.isHomeClicked(activity)) return;
            if (!SubscriptionChecker.isAdsAllowed(activity)) return;
            showHomeAd(activity);
        } catch (Exception e) {
            DebugLog.log("OpenAdCtr", "OpenAdsOnResume: onHomeOpenAds_Exception: " +
                    e.getMessage());
            e.printStackTrace();
        }
    }

    public static void setHomeAd(AppOpenAd appOpenAd) {
        homeAd = appOpenAd;
    }

    /**
     * With a stored ad, empties the slot at once and shows the ad 500 ms later on the calling
     * thread's looper; with none, nothing is shown. Either way it ends by calling preloadHomeAd to
     * refill the slot.
     */
    public static void showHomeAd(Activity activity) {
        if (getHomeAd() != null) {
            // An ad shows once: the next return shows the next one loaded.
            final AppOpenAd ad = getHomeAd();
            setHomeAd(null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ad.show(activity, new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Only a dismissal clears homeClicked; a failure to show leaves it
                            // set, so the next resume can still preload and show.
                            AdConfigManager.setHomeClicked(activity, false);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            DebugLog.log("OpenAdCtr", "OpenAdsOnResume: AdFailed: " + adError.getMessage());
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            DebugLog.log("OpenAdCtr", "OpenAdsOnResume: onAdShowed: ");
                        }
                    });
                }
            }, 500);
        }
        // Runs right after the slot was emptied; homeAdLoading keeps this from starting a second
        // load while one is pending.
        preloadHomeAd(activity);
    }

    private static boolean isCachedAdFresh() {
        // 4 * 3600 * 1000 = 14,400,000 ms, which fits in an int. An ad loaded 3 hours ago gives
        // 10,800,000, fresh; 5 hours ago gives 18,000,000, stale.
        return new Date().getTime() - lastLoadTime < 4 * 3600 * 1000;
    }
}
