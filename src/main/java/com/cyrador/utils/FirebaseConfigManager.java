/*
 * Holds the app's remote settings in static fields, filled from the Firestore document
 * app_config/config. Until a load succeeds, callers see defaults: empty strings, the app and every
 * ad type enabled, force update off and version code 0. loadConfig starts one asynchronous read;
 * when it finishes it overwrites the fields (only if the document exists), sets loaded, and then
 * calls the listener. The getters only read this shared state, so a value read before the callback
 * fires is still the default or an earlier load's value.
 */
package com.cyrador.utils;

import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

public class FirebaseConfigManager {

    private static final String TAG        = "FirebaseConfigManager";
    /**
     * Together with DOCUMENT, this is the only path loadConfig reads from.
     */
    public  static final String COLLECTION = "app_config";
    public  static final String DOCUMENT   = "config";

    /**
     * Empty string rather than null is the "not configured" value, so callers can call isEmpty()
     * without a null check.
     */
    private static String  rapidApiKey                 = "";
    private static String  apiBaseUrl                  = "";
    private static String  bannerAdUnitId              = "";
    private static String  interstitialAdUnitId        = "";
    private static String  rewardedAdUnitId            = "";
    private static String  rewardedInterstitialAdUnitId = "";
    private static String  nativeAdUnitId              = "";
    private static String  appOpenAdUnitId             = "";
    /**
     * Defaults to true so the app stays usable when the config never arrives.
     */
    private static boolean appEnabled                  = true;
    
    // Update flags
    private static boolean forceUpdateEnabled          = false;
    /**
     * Zero when the field is missing, so any real installed version code compares as newer or
     * equal.
     */
    private static long    latestVersionCode           = 0;
    private static String  latestVersionName           = "";
    private static String  updateMessage               = "";
    private static String  updateUrl                   = "";

    private static boolean bannerAdEnabled             = true;
    private static boolean interstitialAdEnabled       = true;
    private static boolean rewardedAdEnabled           = true;
    private static boolean rewardedInterstitialAdEnabled = true;
    private static boolean nativeAdEnabled             = true;
    private static boolean appOpenAdEnabled            = true;

    /**
     * Means that a load attempt finished, not that it succeeded; it is also set on failure and
     * when the document is missing.
     */
    private static boolean loaded = false;

    // ── Callback interface ────────────────────────────────────────────────

    public interface OnConfigLoadedListener {
        /**
         * Called after a completed read, whether or not the document existed.
         */
        void onLoaded();
        /**
         * Called instead of onLoaded when the read fails; the fields keep their previous values.
         */
        void onError(Exception e);
    }

    // ── Load config ───────────────────────────────────────────────────────

    public static void loadConfig(OnConfigLoadedListener listener) {
        // Returns at once; the fields change only later, inside one of the two listeners below.
        FirebaseFirestore.getInstance()
            .collection(COLLECTION)
            .document(DOCUMENT)
            .get()
            .addOnSuccessListener(snapshot -> {
                // A missing document leaves every field untouched, so a first call keeps the
                // defaults and a repeat call keeps the last loaded values.
                if (snapshot.exists()) {
                    rapidApiKey                  = getString(snapshot, "rapid_api_key");
                    apiBaseUrl                   = getString(snapshot, "api_base_url");
                    Boolean appEnabledValue = snapshot.getBoolean("app_enabled");
                    // Null-or-value means the app is disabled only by an explicit false; a missing
                    // field gives true.
                    appEnabled = appEnabledValue == null || appEnabledValue; // Fallback to true if missing
                    
                    // Boolean.TRUE.equals turns a missing or null field into false, the opposite
                    // fallback from app_enabled.
                    forceUpdateEnabled = Boolean.TRUE.equals(snapshot.getBoolean("force_update_enabled"));
                    Long versionCode   = snapshot.getLong("latest_version_code");
                    // Unboxing a null Long would throw, hence the explicit 0 fallback.
                    latestVersionCode  = versionCode != null ? versionCode : 0;
                    latestVersionName  = getString(snapshot, "latest_version_name");
                    updateMessage      = getString(snapshot, "update_message");
                    updateUrl          = getString(snapshot, "update_url");

                    bannerAdUnitId               = getString(snapshot, "banner_ad_unit_id");
                    interstitialAdUnitId         = getString(snapshot, "interstitial_ad_unit_id");
                    rewardedAdUnitId             = getString(snapshot, "rewarded_ad_unit_id");
                    rewardedInterstitialAdUnitId = getString(snapshot, "rewarded_interstitial_ad_unit_id");
                    nativeAdUnitId               = getString(snapshot, "native_ad_unit_id");
                    appOpenAdUnitId              = getString(snapshot, "app_open_ad_unit_id");

                    // A default of true means an ad type can only be switched off by a stored
                    // false.
                    bannerAdEnabled              = getBool(snapshot, "banner_ad_enabled",  true);
                    interstitialAdEnabled        = getBool(snapshot, "interstitial_ad_enabled", true);
                    rewardedAdEnabled            = getBool(snapshot, "rewarded_ad_enabled", true);
                    rewardedInterstitialAdEnabled= getBool(snapshot, "rewarded_interstitial_ad_enabled", true);
                    nativeAdEnabled              = getBool(snapshot, "native_ad_enabled", true);
                    appOpenAdEnabled             = getBool(snapshot, "app_open_ad_enabled", true);

                    loaded = true;
                } else {
                    loaded = true;
                    Log.w(TAG, "Config document not found – using defaults");
                }
                // Reached for both the existing and the missing document, so the listener cannot
                // tell them apart.
                listener.onLoaded();
            })
            .addOnFailureListener(e -> {
                // Set before the callback so that isLoaded() is already true inside onError.
                loaded = true;
                Log.e(TAG, "Config load failed: " + e.getMessage());
                listener.onError(e);
            });
    }

    // ── Getters ───────────────────────────────────────────────────────────

    public static String  getRapidApiKey()                  { return rapidApiKey; }
    public static String  getApiBaseUrl()                   { return apiBaseUrl; }
    public static String  getBannerAdUnitId()               { return bannerAdUnitId; }
    public static String  getInterstitialAdUnitId()         { return interstitialAdUnitId; }
    public static String  getRewardedAdUnitId()             { return rewardedAdUnitId; }
    public static String  getRewardedInterstitialAdUnitId() { return rewardedInterstitialAdUnitId; }
    public static String  getNativeAdUnitId()               { return nativeAdUnitId; }
    public static String  getAppOpenAdUnitId()              { return appOpenAdUnitId; }
    public static boolean isAppEnabled()                    { return appEnabled; }

    public static boolean isForceUpdateEnabled()            { return forceUpdateEnabled; }
    public static long    getLatestVersionCode()            { return latestVersionCode; }
    public static String  getLatestVersionName()            { return latestVersionName; }
    public static String  getUpdateMessage()                { return updateMessage; }
    public static String  getUpdateUrl()                    { return updateUrl; }

    public static boolean isBannerAdEnabled()               { return bannerAdEnabled; }
    public static boolean isInterstitialAdEnabled()         { return interstitialAdEnabled; }
    public static boolean isRewardedAdEnabled()             { return rewardedAdEnabled; }
    public static boolean isRewardedInterstitialAdEnabled() { return rewardedInterstitialAdEnabled; }
    public static boolean isNativeAdEnabled()               { return nativeAdEnabled; }
    public static boolean isAppOpenAdEnabled()              { return appOpenAdEnabled; }

    public static boolean isLoaded()                        { return loaded; }

    public static boolean isRapidApiKeySet() {
        // For example, "" and the exact literal shown give false, and " abc " was already trimmed
        // to "abc" by getString, so it gives true.
        return !rapidApiKey.isEmpty() && !rapidApiKey.equals("YOUR_RAPIDAPI_KEY_HERE");
    }

    public static boolean isApiBaseUrlSet() {
        return !apiBaseUrl.isEmpty() && apiBaseUrl.startsWith("http");
    }

    // ── Private helpers ───────────────────────────────────────────────────

    private static String getString(DocumentSnapshot doc, String key) {
        // Turns missing, null or non-set values into "" and trims whitespace, e.g. " key \n"
        // becomes "key".
        String value = doc.getString(key);
        return value != null ? value.trim() : "";
    }

    private static boolean getBool(DocumentSnapshot doc, String key, boolean defaultValue) {
        Boolean value = doc.getBoolean(key);
        // Returns the default only when the field is missing or null; a stored false is kept.
        return value != null ? value : defaultValue;
    }
}
