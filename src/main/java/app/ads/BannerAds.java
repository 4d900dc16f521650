/*
 * Shows a banner ad in a LinearLayout supplied by the caller, with a ShimmerFrameLayout as a
 * placeholder while the ad loads. showBanner is the entry point. It hides both views when the
 * premium status is anything but "false", when the network is down or when the user is subscribed.
 * Otherwise it takes the IronSource path when the enable status is "true" and the AdMob path for
 * any other value. When the IronSource listener's callback b runs, the code switches to the AdMob
 * banner with the same views. The only shared state is the static IronSource layout, which
 * destroyIronSourceBanner tears down before each new IronSource load.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import b.e.d.b0;
import b.e.d.h0;
import b.e.d.i0;
import b.e.d.r1.c_2;
import b.e.d.u1.a_2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.ads.config.AdConfigManager;
import app.ads.config.DebugLog;
import com.alrivan.appmusic.musicplayer.iap_sub.SubscriptionChecker;

public class BannerAds {
    private static final String TAG = "BannerAds";
    /**
     * Holds the IronSource banner layout most recently created by loadIronSourceBanner, or null
     * after destroyIronSourceBanner. It is static, so it is shared across all activities and a new
     * load replaces it.
     */
    private static i0 bannerAd;

    private static i0 getBannerAd() {
        return bannerAd;
    }

    /**
     * Builds a fresh AdView of the standard banner size on each call and adds it to the container
     * only when the load succeeds. The shimmer is hidden on every outcome, and a failed load hides
     * the container too. Both views must be non-null, because unlike showBanner this method does
     * not check them.
     */
    public static void loadAdMobBanner(Activity activity, LinearLayout bannerAdContainer, ShimmerFrameLayout shimmerLayout) {
        String premiumStatus = AdConfigManager.getPremiumStatus(activity);
        // Only the exact string "false" lets an ad load. Any other value, including "true", falls
        // through to the hide-everything tail at the end.
        if (premiumStatus.equals("false")) {
            // For users who are offline or subscribed, both views are hidden and no request is
            // made.
            if (!SubscriptionChecker.isNetworkAvailable(activity) || SubscriptionChecker.isSubscribed(activity)) {
                shimmerLayout.setVisibility(View.GONE);
                bannerAdContainer.setVisibility(View.GONE);
                Log.e(TAG, "BannerAdMob: no_internet: ");
                return;
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AdConfigManager.getBannerAdmobId(activity));
            // The listener captures both views and this AdView, so each call's callbacks act only
            // on the views passed into that call.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    Log.e(TAG, "BannerAdMob: onAdClicked: ");
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e(TAG, "BannerAdMob: onAdFailedToLoad: ");
                    shimmerLayout.setVisibility(View.GONE);
                    bannerAdContainer.setVisibility(View.GONE);

                }

                @Override
                public void onAdImpression() {
                    Log.e(TAG, "BannerAdMob: onAdImpression: ");
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {
                    Log.e(TAG, "BannerAdMob: onAdLoaded: ");
                    bannerAdContainer.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    // detach from any previous parent before adding
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }

                    bannerAdContainer.addView(adView);
                    bannerAdContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                }
            });
            // The request is asynchronous, so both views keep their current visibility until one
            // of the callbacks above runs.
            adView.loadAd(adRequest);
            return;
        }
        // Reached when the premium status is not "false": no request is made and both views are
        // hidden.
        shimmerLayout.setVisibility(View.GONE);
        bannerAdContainer.setVisibility(View.GONE);
    }

    /**
     * Returns without touching anything when either view is null. Example: premium status "false",
     * online, not subscribed and enable status "true" leads to loadIronSourceBanner. The same
     * state with enable status "false" leads to loadAdMobBanner.
     */
    public static void showBanner(final Activity activity, LinearLayout bannerAdContainer, ShimmerFrameLayout shimmerLayout) {

        if (bannerAdContainer != null && shimmerLayout != null) {
            String premiumStatus = AdConfigManager.getPremiumStatus(activity);
            if (!premiumStatus.equals("false") || !SubscriptionChecker.isNetworkAvailable(activity) || SubscriptionChecker.isSubscribed(activity)) {
                shimmerLayout.setVisibility(View.GONE);
                bannerAdContainer.setVisibility(View.GONE);

                return;
            }

            // Any value other than exactly "true" routes to AdMob.
            if (AdConfigManager.getEnableStatus(activity).equals("true")) {
                loadIronSourceBanner(activity, bannerAdContainer, shimmerLayout);
            } else {
                loadAdMobBanner(activity, bannerAdContainer, shimmerLayout);

            }
        }

    }
    /**
     * Repeats the premium, network and subscription gates from showBanner. It then creates a new
     * layout with h0.a, attaches the listener, stores the layout and passes it to h0.e. The
     * shimmer is shown here because the container is only filled later, by callback n.
     */
    private static void loadIronSourceBanner(final Activity activity, LinearLayout bannerAdContainer, ShimmerFrameLayout shimmerLayout) {
        Log.e(TAG, "initBannerIronSource: ");
        if (bannerAdContainer != null && shimmerLayout != null) {
            String premiumStatus = AdConfigManager.getPremiumStatus(activity);

            if (premiumStatus.equals("false")) {
                if (SubscriptionChecker.isNetworkAvailable(activity) && !SubscriptionChecker.isSubscribed(activity)) {
                    // Any layout from an earlier call is released and removed first, so the static
                    // field holds at most one layout at a time.
                    destroyIronSourceBanner();

                    shimmerLayout.setVisibility(View.VISIBLE);

                    h0.c(activity, AdConfigManager.getIronSourceAppId(activity), h0.a_2.BANNER);

                    final i0 bannerLayout = h0.a(activity, b0.a);
                    // The callbacks act on this call's views. Callback b switches to the AdMob
                    // banner, callback n swaps the container's contents for this layout, and the
                    // others only log.
                    bannerLayout.setBannerListener(new a_2() {
                        @Override
                        public void b(c_2 ironSourceError) {
                            Log.e(TAG, "initBannerIronSource: onBannerAdLoadFailed: " + ironSourceError.b());

                            // fall back to the AdMob banner
                            loadAdMobBanner(activity, bannerAdContainer, shimmerLayout);
                        }

                        @Override
                        public void f() {
                            Log.e(TAG, "initBannerIronSource: onBannerAdClicked: ");
                            DebugLog.log(TAG,"IS_Banner: onBannerAdClicked: ");

                        }

                        @Override
                        public void h() {
                            Log.e(TAG, "initBannerIronSource: onBannerAdScreenDismissed: ");
                            DebugLog.log(TAG,"IS_Banner: onBannerAdScreenDismissed: ");

                        }

                        @Override
                        public void m() {
                            DebugLog.log(TAG,"IS_Banner: onBannerAdScreenPresented: ");

                        }

                        @Override
                        public void n() {
                            Log.e(TAG, "initBannerIronSource: onBannerAdLoaded: ");
                            shimmerLayout.setVisibility(View.GONE);
                            bannerAdContainer.setVisibility(View.VISIBLE);
                            // removeAllViews clears any earlier banner, including an AdView from
                            // the AdMob path, so only this layout stays in the container.
                            bannerAdContainer.removeAllViews();
                            bannerAdContainer.addView(bannerLayout);
                        }
                    });
                    // The layout is stored before h0.e is called, so destroyIronSourceBanner can
                    // find and remove it even if callback n never runs.
                    setBannerAd(bannerLayout);
                    h0.e(bannerLayout);
                    return;
                }
                // For users who are offline or subscribed, both views are hidden and no layout is
                // created.
                shimmerLayout.setVisibility(View.GONE);
                bannerAdContainer.setVisibility(View.GONE);
                Log.e(TAG, "initBannerIronSource: no_internet: ");
                return;
            }
            // A premium status other than "false" hides both views.
            shimmerLayout.setVisibility(View.GONE);
            bannerAdContainer.setVisibility(View.GONE);

        }

    }



    /**
     * Passes the stored layout to h0.b when there is one, takes it out of its container and clears
     * the field, so a second call does nothing.
     */
    public static void destroyIronSourceBanner() {
        DebugLog.log(TAG, "onDestroyBannerIS: ");
        if (getBannerAd() != null) {
            DebugLog.log(TAG, "onDestroyBannerIS: " + getBannerAd());
           h0.b(getBannerAd());
           if (getBannerAd().getParent() != null) {
               ((ViewGroup) getBannerAd().getParent()).removeView(getBannerAd());
           }
           setBannerAd(null);
        }
    }
    private static void setBannerAd(i0 ironSourceBannerLayout) {
        bannerAd = ironSourceBannerLayout;
    }
}
