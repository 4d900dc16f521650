/*
 * Splash screen that sets up Flurry analytics and the ad configuration, then opens MainActivity
 * and finishes once the remote config reports back. A static reference to the live instance is
 * kept from initViews until onDestroy. launchMainActivity is a separate static path: it may
 * preload an interstitial, starts MainActivity, then finishes the given activity 1.5 seconds
 * later.
 */
package com.alrivan.appmusic.musicplayer.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import app.ads.config.AdConfigManager;
import app.ads.config.RunAppListener;
import app.ads.InterstitialAds;
import app.ui.base.BaseActivity;

import com.flurry.android.FlurryAgent;
import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.iap_sub.SubscriptionChecker;

public class SplashActivity extends BaseActivity {

    /**
     * Set in initViews and cleared in onDestroy, so getInstance returns null outside that window.
     */
    private static SplashActivity currentInstance;

    public static SplashActivity getInstance() {
        return currentInstance;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews() {
        currentInstance = this;

        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, "YOUR_FLURRY_API_KEY");

        AdConfigManager.onAppLaunch(this);

        // The listener ignores the returned value. Any result moves on to MainActivity and closes
        // the splash.
        AdConfigManager.initRemoteConfig(this, new RunAppListener() {
            @Override
            public void onResult(String value) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        });

    }

    public static void launchMainActivity(final Activity currentActivity) {
        // Preload an interstitial before opening the main screen when ads apply
        if (AdConfigManager.getPremiumStatus(currentActivity).equals("false") && !SubscriptionChecker.isSubscribed(currentActivity) && !SubscriptionChecker.isInGracePeriod(currentActivity)) {
            // Only the exact string "true" selects IronSource. Any other mediation value falls
            // back to the AdMob preload.
            if (AdConfigManager.getMediationId(currentActivity).equals("true")) {
                InterstitialAds.loadIronSource(currentActivity, false);
            } else {
                InterstitialAds.preloadAdMobIfEnabled(currentActivity, false);
            }
        }
        
        Intent i = new Intent(currentActivity, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(i);
        // The given activity is finished 1500 ms after MainActivity is started, not at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                currentActivity.finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentInstance = null;
    }

}
