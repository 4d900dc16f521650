/*
 * Pulls ad settings from Firebase Remote Config and stores the extracted ad ids and flags in the
 * SharedPreferences file named after the app's package, where the getters read them back with
 * fixed fallbacks. initRemoteConfig starts a fetch, and its completion callback runs
 * fetchAdConfig. That method Base64-decodes five parameters, unwraps their nested JSON and hands
 * each one to a parse method that writes one or more preference keys; it then stores the plain
 * "premium" value. onAppLaunch later reads those keys to choose which open ad id to pass to
 * AppOpenAdManager, or to call StartAppAds.showAdMob, and it does nothing for subscribed users.
 * The static remoteConfig field and the preference file are the only shared state.
 */
package app.ads.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.ads.AppOpenAdManager;
import app.ads.StartAppAds;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.iap_sub.SubscriptionChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quản lí việc kiểm tra và lấy id quảng cáo trên remote config của f Firebase
 */
public class AdConfigManager {
    private static final String TAG = "AdConfigManager";
    /**
     * Set by initRemoteConfig and read inside its fetch callback; it stays null until that method
     * has been called.
     */
    private static FirebaseRemoteConfig remoteConfig;

    /**
     * Every accessor opens the same private preference file named after the package, so key names
     * must stay distinct across this class. apply() updates the in-memory value at once and writes
     * to disk in the background. onAppLaunch resets this flag to false before it starts an open ad
     * on a regular launch.
     */
    public static void setHomeClicked(Activity activity, boolean check) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putBoolean("ID_HOME_CLICK", check);
        ed.apply();
    }

    /**
     * Called from parseBannerConfig for each "admob" entry, so when there are several such entries
     * the last id parsed is the one kept.
     */
    private static void saveBannerAdmobId(Activity activity, String idAdmob) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("ID_BANNER_ADMOB", idAdmob);
        ed.apply();
    }

    private static void saveInterstitialAdmobId(Activity activity, String idAdmob) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("ID_INTERSTITIAL_ADMOB", idAdmob);
        ed.apply();
    }

    private static void saveIronSourceAppId(Activity activity, String appId) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("ID_IRONSOURCE", appId);
        ed.apply();
    }

    private static void saveNativeBannerAdmobId(Activity activity, String idAdmob) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("ID_NATIVE_BANNER_ADMOB", idAdmob);
        ed.apply();
    }

    public static void saveNativeExitAdId(Activity activity, String idAdmob) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("ID_NATIVE_EXIT", idAdmob);
        ed.apply();
    }

    private static void saveOpenAdsId(Activity activity, String idAdsOpen) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("ID_OPEN_ADS", idAdsOpen);
        ed.apply();
    }

    /**
     * Stored as text, not as a boolean. onAppLaunch shows the stored open ad only when this value
     * is exactly "true", so any other text, such as "True" or "1", counts as off.
     */
    public static void saveShowOpenAds(Activity activity, String isEnable) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("IS_SHOW_OPEN_ADS", isEnable);
        ed.apply();
    }

    /**
     * Takes a Context rather than an Activity. fetchAdConfig passes the Remote Config "premium"
     * value straight in, without decoding it.
     */
    public static void savePremiumStatus(Context context, String check) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("IS_PREMIUM", check);
        ed.apply();
    }

    /**
     * Written by parseOpenAds from the first ad entry of the "onResume" object.
     */
    private static void saveOpenAdsResumeId(Activity activity, String idAdsOpen) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("ID_OPEN_ADS_RESUME", idAdsOpen);
        ed.apply();
    }

    /**
     * Written by parseOpenAds from the first ad entry of the "start_app" object.
     */
    private static void saveOpenAdsStartId(Activity activity, String idAdsOpen) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("ID_OPEN_ADS_START", idAdsOpen);
        ed.apply();
    }

    /**
     * Holds the mediation "priority" text, which parseFullAds stores along with the mediation
     * "appid" value.
     */
    private static void saveConstantPriority(Activity activity, String priority) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("ID_CONSTANT_PRIORITY", priority);
        ed.apply();
    }

    /**
     * Example on a fresh install without a subscription: FIRST_OPEN_APP is unset and reads false,
     * so the bundled id_first_open_app string is used and the flag becomes true. On the next
     * launch the stored IS_SHOW_OPEN_ADS decides: "true" starts the open ad with the id saved
     * under ID_OPEN_ADS, and anything else calls StartAppAds.showAdMob.
     */
    public static void onAppLaunch(Activity activity) {
        // Subscribed users return without any ad call or preference write.
        boolean IS_PREMIUM = SubscriptionChecker.isSubscribed(activity);

        if (!IS_PREMIUM) {
            //khởi tạo AppOpenManager và run à  app
            if (!isFirstOpenApp(activity)) {
                // On the first launch the id comes from the bundled string resource, not from
                // preferences.
                AppOpenAdManager.initOpenAds(activity, activity.getResources().getString(R.string.id_first_open_app), "run_app");
                // Setting the flag sends later launches to the branch below. A failed fetch clears
                // the flag again in initRemoteConfig, so the next launch takes this path once
                // more.
                setFirstOpenApp(activity, true);
            } else {
                if (getShowOpenAds(activity).equals("true")) {
                    setHomeClicked(activity, false);
                    // getOpenAdsId returns the id that parseFullAds saved from an "open_ads"
                    // entry, or an empty string if none has been saved.
                    AppOpenAdManager.initOpenAds(activity, getOpenAdsId(activity), "run_app");
                } else {
                    StartAppAds.showAdMob(activity);
                }
            }
        }
    }

    /**
     * Returns 1 when no count has been stored; setRemoveAdsCount writes the same key.
     */
    public static int getRemoveAdsCount(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        return sharedPref.getInt("COUNT_REMOVE_ADS", 1);
    }

    /**
     * Holds the mediation "enable" text from parseFullAds, or "false" when nothing has been
     * stored.
     */
    public static String getEnableStatus(Activity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        return sharedPref.getString("ID_ENABLE_IS", "false");
    }

    /**
     * Reads false until onAppLaunch finishes its first-launch branch, and false again after any
     * failed fetch.
     */
    public static boolean isFirstOpenApp(Activity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        return sharedPref.getBoolean("FIRST_OPEN_APP", false);
    }

    public static boolean isHomeClicked(Activity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        return sharedPref.getBoolean("ID_HOME_CLICK", false);
    }

    public static String getBannerAdmobId(Activity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        return sharedPref.getString("ID_BANNER_ADMOB", "");
    }

    public static String getInterstitialAdmobId(Activity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        return sharedPref.getString("ID_INTERSTITIAL_ADMOB", "");
    }

    public static String getIronSourceAppId(Activity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        return sharedPref.getString("ID_IRONSOURCE", "");
    }

    /**
     * Unlike the other id getters, an unset value comes back as the text "false" rather than as an
     * empty string.
     */
    public static String getNativeExitAdId(Activity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        return sharedPref.getString("ID_NATIVE_EXIT", "false");
    }

    public static String getOpenAdsId(Activity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        return sharedPref.getString("ID_OPEN_ADS", "");
    }

    public static String getShowOpenAds(Activity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        return sharedPref.getString("IS_SHOW_OPEN_ADS", "false");
    }

    /**
     * Returns the raw "premium" text from Remote Config, or "false" before any fetch has stored
     * it.
     */
    public static String getPremiumStatus(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        return sharedPref.getString("IS_PREMIUM", "false");
    }
    /**
     * ID_MEDIATION is filled from the mediation "enable" field, the same value that
     * setEnableStatus stores under ID_ENABLE_IS.
     */
    public static String getMediationId(Activity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        return sharedPref.getString("ID_MEDIATION", "");
    }

    public static String getConstantPriority(Activity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        return sharedPref.getString("ID_CONSTANT_PRIORITY", "");
    }

    /**
     * Đọc các tham số quảng cáo (mã hoá Base64) từ Remote Config, phân tích và lưu lại các id quảng cáo.
     */
    private static void fetchAdConfig(FirebaseRemoteConfig remoteConfig, Activity activity, RunAppListener listener) {
        // Each parameter is handled in its own try block. A JSONException in one block still lets
        // the others run, and keys saved before the exception keep their new values.
        String queryFullAds = "";
        try {
            queryFullAds = remoteConfig.getString("full");
            String fullAdsParamDecrypt = "";
            // A decoding failure returns empty text, which new JSONObject rejects with a
            // JSONException that the catch below logs.
            fullAdsParamDecrypt = Base64Decoder.decodeBase64(queryFullAds);

            JSONObject ctrJsonFull = new JSONObject(fullAdsParamDecrypt);
            // getString yields the value as JSON text whether it was stored as a nested object or
            // as a string; parseFullAds then parses it again.
            String fullAdsParam = ctrJsonFull.getString("full_ads");

            // parse Full Ads
            parseFullAds(activity, fullAdsParam, listener);
            DebugLog.log(TAG, "queryFullAds: " + queryFullAds);
        } catch (JSONException e) {
            Log.e(TAG, "queryFullAds_JSONException: " + e.getMessage());
            e.printStackTrace();
        }

        String queryOpenAds = "";
        try {
            queryOpenAds = remoteConfig.getString("open_ads");
            String openAdsParamDecrypt = "";
            openAdsParamDecrypt = Base64Decoder.decodeBase64(queryOpenAds);

            JSONObject ctrJsonOpen = new JSONObject(openAdsParamDecrypt);
            String openAdsParam = ctrJsonOpen.getString("open_ads");
            // parse Open Ads
            parseOpenAds(activity, openAdsParam, listener);
            DebugLog.log(TAG, "queryOpenAds: " + queryOpenAds);
        } catch (JSONException e) {
            Log.e(TAG, "queryOpen_JSONException: " + e.getMessage());
            e.printStackTrace();
        }

        String queryNativeBanner = "";
        try {
            queryNativeBanner = remoteConfig.getString("nb");
            String NativeBannerParamDecrypt = "";
            NativeBannerParamDecrypt = Base64Decoder.decodeBase64(queryNativeBanner);

            JSONObject ctrJsonNativeBanner = new JSONObject(NativeBannerParamDecrypt);
            // This parameter has two wrappers: "nb_param" holds JSON text, and the parser receives
            // that text's "native_banner" value.
            String NativeBannerAdsParam = ctrJsonNativeBanner.getString("nb_param");
            NativeBannerAdsParam = new JSONObject(NativeBannerAdsParam).getString("native_banner");
            // parse Native Banner
            parseNativeBannerAds(activity, NativeBannerAdsParam);
            DebugLog.log(TAG, "queryNativeBanner: " + queryNativeBanner);
        } catch (JSONException e) {
            Log.e(TAG, "queryNativeBanner_JSONException: " + e.getMessage());
            e.printStackTrace();
        }

        String queryBanner = "";
        try {
            queryBanner = remoteConfig.getString("bn");
            String bannerParamDecrypt = "";

            bannerParamDecrypt = Base64Decoder.decodeBase64(queryBanner);

            JSONObject ctrJsonBanner = new JSONObject(bannerParamDecrypt);
            String bannerParam = ctrJsonBanner.getString("bn_ads");
            // As with the native banner, two wrappers are removed here: "bn_ads", then
            // "param_banner".
            bannerParam = new JSONObject(bannerParam).getString("param_banner");
            // parse Banner
            parseBannerConfig(activity, bannerParam);
            DebugLog.log(TAG, "queryBanner: " + queryBanner);
        } catch (JSONException e) {
            Log.e(TAG, "queryBanner_JSONException: " + e.getMessage());
            e.printStackTrace();
        }

        String nativeExitAdParamDecrypt = "";
        try {
            String queryNative = remoteConfig.getString("nt");
            nativeExitAdParamDecrypt = Base64Decoder.decodeBase64(queryNative);

            JSONObject ctrJsonNative = new JSONObject(nativeExitAdParamDecrypt);
            // Only one wrapper is removed here, because parseNativeAds unwraps "param_native"
            // itself.
            String nativeAdsParam = ctrJsonNative.getString("nt_ads");
            // parse Native Exit Ad
            parseNativeAds(activity, nativeAdsParam);
            DebugLog.log(TAG, "queryNativeAds: " + queryNative);
        } catch (JSONException e) {
            Log.e(TAG, "queryNativeAds_JSONException: " + e.getMessage());
            e.printStackTrace();
        }

        // Read outside any try block and without Base64 decoding; the text is stored unchanged.
        String premiumParam = remoteConfig.getString("premium");
        savePremiumStatus(activity, premiumParam);
        DebugLog.log(TAG, "queryOpenAds: " + premiumParam);
    }

    /**
     * Each call replaces the shared remoteConfig field and starts a new fetch. The listener may be
     * null, and then nothing is notified.
     */
    public static void initRemoteConfig(Activity activity, RunAppListener listener) {
        DebugLog.log("initRemoteConfig", "initRemoteConfig");

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Settings are built with the builder's defaults only.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        remoteConfig.o(configSettings);
        remoteConfig.p(R.xml.remote_defaults);

        // Task completion listeners run on both success and failure, so on a failed fetch
        // onComplete and onFailure both run.
        remoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                DebugLog.log("initRemoteConfig", "onComplete");
                if (task.isSuccessful()) {
                    remoteConfig.a();
                }

                // fetchAdConfig runs whether or not the fetch succeeded, so the saved ids are
                // rewritten from whatever values the instance returns at this point.
                fetchAdConfig(remoteConfig, activity, listener);
                // A failed fetch tells the listener below; a successful one tells it here.
                if (task.isSuccessful() && listener != null) {
                    listener.onResult("run_app");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                DebugLog.log("initRemoteConfig", "onFailure: " + e.getMessage());
                // Clearing the first-open flag makes the next onAppLaunch take the first-launch
                // branch again, with the bundled id.
                AdConfigManager.setFirstOpenApp(activity, false);

                if (listener != null) {
                    listener.onResult("run_app");
                }

                e.printStackTrace();
            }
        });

    }

    /**
     * Expects an object with an "ads" array of entries that carry "type" and "id", and uses only
     * "admob" entries. Example: [{admob, A}, {other}, {admob, B}] leaves B saved. An entry without
     * "type" throws and ends the loop, but ids saved before it remain.
     */
    private static void parseBannerConfig(Activity activity, String bannerParam) {
        try {
            JSONArray jsonAds = new JSONObject(bannerParam).getJSONArray("ads");

            for (int j = 0; j < jsonAds.length(); j++) {
                JSONObject ads = jsonAds.getJSONObject(j);
                switch (ads.getString("type")) {
                    case "admob": {
                        saveBannerAdmobId(activity, ads.getString("id"));
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks each entry of the "ads" array, and every entry needs a "mediation" object and a "full"
     * object. A missing field throws and stops all later entries. All entries write the same keys,
     * so values from later entries overwrite earlier ones.
     */
    private static void parseFullAds(Activity activity, String fullAdsParam, RunAppListener listener) {
        try {
            JSONArray jsonAds = new JSONObject(fullAdsParam).getJSONArray("ads");

            for (int i = 0; i < jsonAds.length(); i++) {
                JSONObject params = jsonAds.getJSONObject(i);

                // All four mediation fields are saved before "full" is read, so they persist even
                // if the "full" part then fails.
                JSONObject mediationObj = params.getJSONObject("mediation");
                setMediationId(activity, mediationObj.getString("enable"));
                setEnableStatus(activity, mediationObj.getString("enable"));
                saveIronSourceAppId(activity, mediationObj.getString("appid"));
                saveConstantPriority(activity, mediationObj.getString("priority"));

                JSONObject fullObj = params.getJSONObject("full");
                JSONArray objectKeys = fullObj.names();

                // An empty "full" object has no names.
                for (int k = 0; objectKeys != null && k < objectKeys.length(); k++) {
                    // Each value under "full" is read as text and parsed again, whatever its key,
                    // so it may be a nested object or a JSON string. Either way it must contain an
                    // "ads" array.
                    JSONObject adsObj = new JSONObject(fullObj.getString(objectKeys.get(k).toString()));
                    JSONArray entryAds = adsObj.getJSONArray("ads");

                    for (int j = 0; j < entryAds.length(); j++) {
                        JSONObject ads = entryAds.getJSONObject(j);
                        String platform = ads.getString("type");

                        switch (platform) {
                            case "open_ads":
                                // Id open_ads cho Start app
                                String idOpenAds = ads.getString("id");
                                saveOpenAdsId(activity, idOpenAds);

                                // The id is saved before "isShow" is read. If "isShow" is missing,
                                // the id stays saved, but the JSONException ends parsing of this
                                // entry and of every later one.
                                String isShowOpenAds = ads.getString("isShow");
                                saveShowOpenAds(activity, isShowOpenAds);
                                break;
                            case "admob": {
                                // Sets the interstitial id; when there are several "admob"
                                // entries, the last one wins.
                                saveInterstitialAdmobId(activity, ads.getString("id"));
                                break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same shape and rules as parseBannerConfig, but saves the id as the native banner
     * id.
     */
    private static void parseNativeBannerAds(Activity activity, String NativeBannerAdsParam) {
        try {
            JSONArray jsonAds = new JSONObject(NativeBannerAdsParam).getJSONArray("ads");

            for (int j = 0; j < jsonAds.length(); j++) {
                JSONObject ads = jsonAds.getJSONObject(j);
                switch (ads.getString("type")) {
                    case "admob": {
                        saveNativeBannerAdmobId(activity, ads.getString("id"));
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void parseNativeAds(Activity activity, String nativeAdsParam) {
        try {
            // The input wraps the list once more: its "param_native" value is JSON text that holds
            // the "ads" array.
            String nativeBannerParam = new JSONObject(nativeAdsParam).getString("param_native");
            JSONArray jsonAds = new JSONObject(nativeBannerParam).getJSONArray("ads");

            for (int j = 0; j < jsonAds.length(); j++) {
                JSONObject ads = jsonAds.getJSONObject(j);
                switch (ads.getString("type")) {
                    case "admob": {
                        // Admob entries here carry their id under "id_exit_admob", not under "id".
                        saveNativeExitAdId(activity, ads.getString("id_exit_admob"));
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first element of "ads" is used, and within its "start_app" and "onResume" objects
     * only the first ad id. An empty array makes getJSONObject(0) throw a JSONException, which the
     * catch logs, and the stored ids stay unchanged.
     */
    private static void parseOpenAds(Activity activity, String openAdsParam, RunAppListener listener) {
        DebugLog.log(TAG, "OpenAdCtr queryOpen: ");
        try {
            JSONArray jsonAds = new JSONObject(openAdsParam).getJSONArray("ads");
            JSONObject objectAds = jsonAds.getJSONObject(0);

            DebugLog.log(TAG, "OpenAdCtr queryOpen_jsonAds: " + jsonAds);

            // Lấy id của Start App
            String openAdsStart = objectAds.getJSONObject("start_app").getJSONArray("ads")
                    .getJSONObject(0).getString("id");
            // The start id is saved before the resume id is looked up, so a missing "onResume"
            // object still leaves the new start id stored.
            saveOpenAdsStartId(activity, openAdsStart);

            // Id của Resume Open Ads
            String openAdsResume = objectAds.getJSONObject("onResume").getJSONArray("ads")
                    .getJSONObject(0).getString("id");
            saveOpenAdsResumeId(activity, openAdsResume);
        } catch (JSONException e) {
            Log.e(TAG, "queryOpen_JSONException: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Pairs with getRemoveAdsCount, whose fallback is 1.
     */
    public static void setRemoveAdsCount(Context context, int count) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putInt("COUNT_REMOVE_ADS", count);
        ed.apply();
    }

    /**
     * Called by parseFullAds with the mediation "enable" text and read back by getEnableStatus.
     */
    public static void setEnableStatus(Activity activity, String statusEnable) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("ID_ENABLE_IS", statusEnable);
        ed.apply();
    }

    private static void setMediationId(Activity activity, String idMediation) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("ID_MEDIATION", idMediation);
        ed.apply();
    }

    /**
     * Set to true by onAppLaunch after its first-launch branch and to false by initRemoteConfig
     * when a fetch fails.
     */
    public static void setFirstOpenApp(Activity activity, boolean check) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putBoolean("FIRST_OPEN_APP", check);
        ed.apply();
    }
}
