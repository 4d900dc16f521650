/*
 * Manages a full-screen interstitial ad from either AdMob or IronSource and tells a single static
 * InterstitialListener when the caller's action may go on. The constructor must run first, because
 * it stores the activity, the listener and the LoadingDialog that the show paths display and the
 * callbacks dismiss. showInterstitial stores the action string and routes by mediation id. A
 * loaded ad is shown 500 ms after the dialog, while a missing or unready ad lets the action go on
 * at once and starts a new load. The close and click callbacks request the next ad unless the
 * action is "param_exit_app".
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;

import b.e.d.h0;
import b.e.d.r1.c_2;
import b.e.d.u1.l;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import app.ads.config.AdConfigManager;
import app.ads.config.DebugLog;
import com.alrivan.appmusic.musicplayer.iap_sub.RemoveAdDialog;
import com.alrivan.appmusic.musicplayer.iap_sub.SubscriptionChecker;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;

public class InterstitialAds {
    /**
     * The one AdMob interstitial shared by every caller. loadAdMob replaces it with a new object
     * each time it gets past its checks.
     */
    private static PublisherInterstitialAd interstitialAd;
    /**
     * Created by the constructor and null until then, so every use is guarded by a null check.
     */
    private static LoadingDialog loadingDialog;
    /**
     * The action from the latest showInterstitial call that reached an ad network. The callbacks
     * read it both to report and to decide whether to reload.
     */
    private static String current_action;
    private static Activity activity;
    /**
     * Public and static, so the most recently constructed InterstitialAds decides which listener
     * every later callback reports to.
     */
    public static InterstitialListener listener;

    /**
     * Writes only static fields, so a new instance replaces the activity, listener and dialog for
     * all earlier callers.
     */
    public InterstitialAds(Activity activity, InterstitialListener listener) {
        InterstitialAds.activity = activity;
        InterstitialAds.listener = listener;
        loadingDialog = new LoadingDialog(activity);
    }

    public static String getCurrentAction() {
        return current_action;
    }

    private static PublisherInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    /**
     * Loads the AdMob ad only when the constant priority is exactly "1", the same value
     * showInterstitialAdMobIfEnabled needs before it shows one.
     */
    public static void preloadAdMobIfEnabled(Activity activity, boolean shouldLoadAdOnOpen) {
        if (AdConfigManager.getConstantPriority(activity).equals("1")) {
           loadAdMob(activity);
        }
    }

    private static void setCurrentAction(String action) {
        current_action = action;
    }

    private static void setInterstitialAd(PublisherInterstitialAd publisherInterstitialAd) {
        interstitialAd = publisherInterstitialAd;
    }

    /**
     * Does nothing when the activity is null, the network is down, the premium status is not
     * exactly "false" or the user is subscribed. Each run creates a new ad object with its own
     * listener, and all of these listeners act on the same static state.
     */
    public static void loadAdMob(Activity activity) {
        if (activity == null || !SubscriptionChecker.isNetworkAvailable(activity) || !AdConfigManager.getPremiumStatus(activity).equals("false") || SubscriptionChecker.isSubscribed(activity)) {
            return;
        }
        DebugLog.log("IntersAdCtr", "initInterstitialAdMob: ");

        interstitialAd = new PublisherInterstitialAd(activity);
        interstitialAd.setAdUnitId(AdConfigManager.getInterstitialAdmobId(activity));
        setInterstitialAd(interstitialAd);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // every third close offers the remove-ads dialog
                int removeAdCount = AdConfigManager.getRemoveAdsCount(MainActivity.getInstance());
                // Trace: over three closes the count goes 1, 2, 3. At 3 the dialog is shown and
                // the count is set back to 1. A count of 0 is only incremented, so starting from 0
                // the first dialog comes on the fourth close.
                if (removeAdCount > 0 && removeAdCount % 3 == 0) {
                    // The dialog is built from MainActivity's current instance and on its UI
                    // thread, so that instance must exist when an ad closes.
                    MainActivity.getInstance().runOnUiThread(new Runnable() {
                        public void run() {
                            new RemoveAdDialog(MainActivity.getInstance()).show();
                        }
                    });
                    AdConfigManager.setRemoveAdsCount(activity, 1);

                } else {
                    AdConfigManager.setRemoveAdsCount(activity, removeAdCount + 1);
                }

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                DebugLog.log("IntersAdCtr", "InterstitialAdMob: AdMob_AdClosed: " + getCurrentAction());
                try {
                    // A null current action skips the report. The equals call below then throws
                    // and the catch prints it, so no next ad is requested.
                    if (listener != null && !(getCurrentAction() == null)) {
                        listener.onAdFinished(getCurrentAction());
                    }
                    // After the exit action no new ad is requested.
                    if (!getCurrentAction().equals("param_exit_app")) {
                        loadAdMob(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Every action has gone on before its load, so a failure reports nothing.
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load only dismisses the dialog and logs; it neither reports nor
                // reloads.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                DebugLog.log("IntersAdCtr", "InterstitialAdMob: onAdFailedToLoad: " + loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded() {
                DebugLog.log("IntersAdCtr", "InterstitialAdMob: onAdLoaded");
            }
            @Override
            public void onAdClicked() {
                // A click dismisses the dialog and starts loading the next ad, but does not report
                // the action. Only onAdClosed reports it.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                DebugLog.log("IntersAdCtr", "InterstitialAdMob: onAdClicked: ");
                try {
                    if (!getCurrentAction().equals("param_exit_app")) {
                        loadAdMob(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
    }

    /**
     * Uses the same gates as loadAdMob. isRetry matters only in callback a: when it is true and
     * the action is not the exit action, callback a loads an AdMob ad instead. An exception thrown
     * while calling h0.c, h0.g or h0.f is logged and not rethrown, so the caller never sees it.
     */
    public static void loadIronSource(Activity activity, boolean isRetry) {
        DebugLog.log("IntersAdCtr", "initIronSource: ");
        if (activity == null || !SubscriptionChecker.isNetworkAvailable(activity) || !AdConfigManager.getPremiumStatus(activity).equals("false") || SubscriptionChecker.isSubscribed(activity)) {
            return;
        }
        try {
            h0.c(activity, AdConfigManager.getIronSourceAppId(activity), h0.a_2.INTERSTITIAL);
            // Every callback reads the static current action and dialog, so each one acts for
            // whichever show call came last.
            h0.g(new l() {
                @Override
                public void g(c_2 ironSourceError) {
                    try {
                        DebugLog.log("IntersAdCtr", "IronSource_onInterstitialAdShowFailed: " + ironSourceError.b());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void k() {
                    DebugLog.log("IntersAdCtr", "IronSource_AdOpened: ");
                }

                @Override
                public void n() {
                    DebugLog.log("IntersAdCtr", "IronSource_AdShowSucceeded: ");
                }

                @Override
                public void i() {
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        DebugLog.log("IntersAdCtr", "IronSource_AdClosed: " + getCurrentAction());
                        if (listener != null && !(getCurrentAction() == null)) {
                            listener.onAdFinished(getCurrentAction());
                        }
                        // Reloads with isRetry set to false, so a later failure in callback a does
                        // not switch to AdMob.
                        if (!getCurrentAction().equals("param_exit_app")) {
                            loadIronSource(activity, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void c() {
                    DebugLog.log("IntersAdCtr", "IronSource_Loaded: ");
                }

                @Override
                public void j() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // Unlike i, this callback does not report the action; it only dismisses the
                    // dialog and reloads.
                    if (!getCurrentAction().equals("param_exit_app")) {
                        loadIronSource(activity, false);
                    }
                    DebugLog.log("IntersAdCtr", "IronSource_onInterstitialAdClicked: ");
                }
                @Override
                public void a(c_2 ironSourceError) {
                    DebugLog.log("IntersAdCtr", "IronSource_loadFail: " + ironSourceError.b());
                    // on a retry, fall back to AdMob
                    if (isRetry && !getCurrentAction().equals("param_exit_app")) {
                        loadAdMob(activity);
                    }

                }
            });
            h0.f();
        } catch (Exception e) {
            DebugLog.log("IntersAdCtr", "IronSource_Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * When offline, or when premium status is not "false", the listener is told at once so the
     * caller proceeds. When online, not premium and not subscribed, the action is stored and
     * routed by mediation id: "true" goes to IronSource, anything else to AdMob. A subscribed user
     * goes straight on too.
     */
    public static void showInterstitial(Activity context, String action) {
        // Takes a local copy of the static listener, so every branch below checks and calls the
        // same value.
        InterstitialListener interstitialListener = listener;
        // Example: online, premium status "false", not subscribed and mediation id "true" stores
        // the action and goes to IronSource. The same state with mediation id "false" goes to
        // AdMob. Every other case falls through to the final onAdFinished, unless the listener or
        // action is null.
        if (SubscriptionChecker.isNetworkAvailable(context)) {
            if (!AdConfigManager.getPremiumStatus(context).equals("false")) {
                if (interstitialListener == null || action == null) {
                    return;
                }
            } else if (!SubscriptionChecker.isSubscribed(context)) {
                setCurrentAction(action);
                if (AdConfigManager.getMediationId(context).equals("true")) {
                    showIronSourceInterstitial(context, action);
                    return;
                } else {
                    showInterstitialAdMobIfEnabled(context, action);
                    return;
                }
            } else if (interstitialListener == null || action == null) {
                return;
            }
        } else {
            if (interstitialListener == null || action == null) {
                return;
            }
        }
        // Reached when offline, when the premium status is not "false", and for a subscribed user.
        interstitialListener.onAdFinished(action);
    }


    /**
     * Does nothing at all, not even reporting the action, when offline, when the premium status is
     * not "false" or when the user is subscribed.
     */
    public static void showIronSourceInterstitial(final Activity activity, final String actionName) {
        if (SubscriptionChecker.isNetworkAvailable(activity) && AdConfigManager.getPremiumStatus(activity).equals("false") && !SubscriptionChecker.isSubscribed(activity)) {
            try {
                // When h0.d() returns true, the loading dialog is posted to the UI thread and h0.h
                // runs 500 ms later. The action is then reported only by the callbacks set in
                // loadIronSource.
                if (h0.d()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.show();
                            }
                        }
                    });
                    DebugLog.log("IntersAdCtr", "IronSource_loaded: ");
                    // new Handler() binds to the Looper of the calling thread, so this method must
                    // be called from a thread that has one.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            h0.h();
                        }
                    }, 500);
                    return;
                }
                DebugLog.log("IntersAdCtr", "IronSource_error: ");

                // When h0.d() is false, the action is reported at once. A new load then starts
                // with isRetry set to true, so that a failure in callback a loads AdMob instead.
                // For the exit action, the activity and the ones below it with the same affinity
                // are finished.
                if (listener != null && !(getCurrentAction() == null)) {
                    listener.onAdFinished(actionName);
                }
                loadIronSource(activity, true);

                if (actionName.equals("param_exit_app")) {
                    activity.finish();
                    activity.finishAffinity();
                }
            } catch (Exception e) {
                DebugLog.log("IntersAdCtr", "showIronSourceInterstitial_Exception: " + e.getMessage());

                if (actionName.equals("param_exit_app")) {
                    activity.finish();
                    activity.finishAffinity();
                } else if (listener != null && !(getCurrentAction() == null)) {
                    listener.onAdFinished(actionName);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * With no ad yet, the action goes on at once and the first ad loads. With an ad that has not
     * loaded, exit-app finishes the activity, other actions are reported finished, and the same ad
     * reloads.
     */
    private static void showInterstitialAdMob(Activity activity, String action) {
        DebugLog.log("IntersAdCtr", "showInterstitialAdMob: " + action);
        if (!SubscriptionChecker.isNetworkAvailable(activity) || !AdConfigManager.getPremiumStatus(activity).equals("false") || SubscriptionChecker.isSubscribed(activity)) {
            return;
        }
        try {
            // A null ad means no AdMob ad object exists yet.
            if (getInterstitialAd() == null) {
                loadAdMob(activity);
                if (listener != null) {
                    listener.onAdFinished(action);
                }
                return;
            }
            // The ad is shown 500 ms after the dialog is posted, through a Handler on the calling
            // thread.
            if (getInterstitialAd().isLoaded()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        interstitialAd.show();
                    }
                }, 500);
                return;
            }
            DebugLog.log("IntersAdCtr", "error_full_admob: " + action);

            // For the exit action the activity is finished, and nothing is reported or reloaded.
            if (action.equals("param_exit_app")) {
                activity.finish();
                activity.finishAffinity();
                return;
            }
            if (listener != null && !(getCurrentAction() == null)) {
                listener.onAdFinished(action);
            }
            // Reloads the existing ad object rather than creating a new one, so its listener stays
            // in place.
            if (getInterstitialAd() != null) {
                getInterstitialAd().loadAd(new PublisherAdRequest.Builder().build());
            }
        } catch (Exception e) {
            // After an exception only the exit action is handled; other actions are not reported.
            if (action.equals("param_exit_app")) {
                activity.finish();
                activity.finishAffinity();
            }
            e.printStackTrace();
        }
    }

    /**
     * Unless constant priority is "1", nothing is shown and the listener is told at once, so the
     * caller proceeds.
     */
    public static void showInterstitialAdMobIfEnabled(Activity activity, String actionName) {
        if (AdConfigManager.getConstantPriority(activity).equals("1")) {
            showInterstitialAdMob(activity, actionName);
        } else if (listener != null) {
            listener.onAdFinished(actionName);
        }
    }

    /**
     * Receives the action string that was passed in, once that action may go on, whether an ad was
     * shown, skipped or not ready.
     */
    public interface InterstitialListener {
        void onAdFinished(String action);
    }
}
