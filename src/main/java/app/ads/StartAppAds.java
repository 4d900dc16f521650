/*
 * Shows an AdMob interstitial while the splash screen is up and then opens the main screen.
 * showAdMob sets the pending action to "run_app", starts a 12-second timeout and loads the ad.
 * onAdLoaded shows the ad only if MainActivity has no instance yet and SplashActivity has one, and
 * onAdClosed launches the main screen. The static adShown flag links the two paths: onAdOpened
 * sets it, and the timeout launches the main screen only while it is still false.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import app.ads.config.AdConfigManager;
import app.ads.config.DebugLog;
import com.alrivan.appmusic.musicplayer.iap_sub.SubscriptionChecker;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;
import com.alrivan.appmusic.musicplayer.screen.SplashActivity;

public class StartAppAds {
    /**
     * Public and static. It is reset to false by each showAdMob call that passes its checks.
     */
    public static boolean adShown;
    private static String pendingAction;


    /**
     * 12000 ms is 12 seconds. The check needs four things: no ad opened, no MainActivity instance,
     * a live SplashActivity instance and a pending action of "run_app". So it does nothing once
     * the ad has opened or the main screen exists.
     */
    private static void scheduleTimeoutCheck() {
        // open the main screen if the splash ad has not shown in time
        new Handler().postDelayed(new Runnable() {
            public void run() {
                DebugLog.log("IntersStartApp", "OpenApp: checkTimeDelay");
                if (!adShown && MainActivity.getInstance() == null && SplashActivity.getInstance() != null && getPendingAction() != null && getPendingAction().equals("run_app")) {
                    SplashActivity.launchMainActivity(SplashActivity.getInstance());
                }
            }
        }, 12000);
    }

    public static void showAdMob(final Activity activity) {
        // Subscribed or offline users get no ad and no timeout, and nothing here opens the main
        // screen in that case.
        if (SubscriptionChecker.isSubscribed(activity) || !SubscriptionChecker.isNetworkAvailable(activity)) {
            return;
        }

        DebugLog.log("IntersStartApp", "funcShowAdMob: ");
        pendingAction = "run_app";
        scheduleTimeoutCheck();
        final PublisherInterstitialAd publisherInterstitialAd = new PublisherInterstitialAd(activity);
        publisherInterstitialAd.setAdUnitId(AdConfigManager.getInterstitialAdmobId(activity));
        publisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                DebugLog.log("IntersStartApp", "AdMob: Clicked");
            }
            @Override
            public void onAdClosed() {
                DebugLog.log("IntersStartApp", "AdMob: Closed");
                if ("run_app".equals(getPendingAction())) {
                    SplashActivity.launchMainActivity(activity);
                }
            }
            public void onAdOpened() {
                setAdShown(true);
            }
            @Override
            public void onAdLoaded() {
                // If MainActivity already has an instance, for example after the timeout fired,
                // the loaded ad is not shown.
                if (MainActivity.getInstance() != null) {
                    return;
                }

                if ("run_app".equals(getPendingAction())) {
                    if (SplashActivity.getInstance() != null) {
                        publisherInterstitialAd.show();
                    }
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                DebugLog.log("IntersStartApp", "AdMob: Failed: " + loadAdError.getMessage());

            }
        });
        publisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
        setAdShown(false);
    }

    public static String getPendingAction() {
        return pendingAction;
    }

    private static void setAdShown(boolean adShown) {
        StartAppAds.adShown = adShown;
    }

}
