/*
 * Loads and shows AdMob banner, interstitial, native, rewarded, rewarded interstitial and app open
 * ads. Each kind is gated by an enabled flag from FirebaseConfigManager and uses its ad unit ID,
 * or a built-in fallback when that ID is null or empty. Instance methods serve one Activity: each
 * load method stores its ad in a field, and the matching show method consumes it, clears the field
 * on dismissal and starts the next load. App open ads use static state shared by the whole
 * process: initAppOpenAd records the latest started or resumed Activity and shows the preloaded ad
 * there whenever the process comes to the foreground. Until a load has succeeded, the show methods
 * skip straight to their close callback, or do nothing for app open ads.
 */
package com.cyrador.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

/**
 * AdManager - Google AdMob Manager
 * - Banner Ads
 * - Interstitial Ads
 * - Native Ads
 * - App Open Ads
 * - Rewarded Ads
 * - Rewarded Interstitial Ads
 *
 * App Open Ads use ProcessLifecycleOwner so they show when app comes to foreground.
 */
public class AdManager {

    private static final String TAG = "AdManager";

    // ── Test IDs ──────────────────────────────────────────────────────────────
    private static final String TEST_BANNER                 = "ca-app-pub-3940256099942544/6300978111";
    /**
     * Each fallback ID below is used only when the matching config ID is null or empty, as decided
     * by resolveId or resolveIdStatic.
     */
    private static final String TEST_INTERSTITIAL           = "ca-app-pub-3940256099942544/1033173712";
    private static final String TEST_NATIVE                 = "ca-app-pub-3940256099942544/2247696110";
    private static final String TEST_APP_OPEN               = "ca-app-pub-3940256099942544/9257395921";
    private static final String TEST_REWARDED               = "ca-app-pub-3940256099942544/5224354917";
    private static final String TEST_REWARDED_INTERSTITIAL  = "ca-app-pub-3940256099942544/5354046379";

    // ── State ─────────────────────────────────────────────────────────────────
    private final Activity activity;

    /**
     * Each slot is null until its load succeeds, and is set back to null after a failed load or a
     * dismissal; the show methods test for null to decide whether an ad is ready.
     */
    private InterstitialAd         interstitialAd;
    /**
     * Holds the last native ad handed to a listener, so that the next load or destroyNativeAd can
     * destroy it before it is replaced.
     */
    private NativeAd               nativeAd;
    private RewardedAd             rewardedAd;
    private RewardedInterstitialAd rewardedInterstitialAd;

    /**
     * Static app open state is shared by every AdManager and every Activity, so one preloaded ad
     * serves the whole process.
     */
    private static AppOpenAd appOpenAd = null;
    /**
     * Set when the ad reports it is on screen, and cleared on dismissal or on a show failure; it
     * blocks a second show while one ad is visible.
     */
    private static boolean   isShowingAppOpenAd = false;
    /**
     * Wall-clock time in milliseconds of the last successful app open load, read by the four-hour
     * age check in showAppOpenAd.
     */
    private static long      appOpenLoadTime = 0;
    /**
     * Set only inside the SDK completion callback, not at the moment initialize is called.
     */
    private static boolean   initialized = false;
    /**
     * The latest Activity to start or resume, written by the callbacks registered in initAppOpenAd
     * and read on foreground events; null until the first such event.
     */
    private static Activity  currentActivity;

    /**
     * Receives the result of loadNativeAd; onNativeAdFailed is also called at once when native ads
     * are disabled.
     */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
        void onNativeAdFailed();
    }

    /**
     * Receives the reward type and amount that the SDK reports while a rewarded or rewarded
     * interstitial ad is shown.
     */
    public interface OnRewardEarnedListener {
        void onRewarded(String type, int amount);
    }

    // ── Constructor ───────────────────────────────────────────────────────────
    public AdManager(Activity activity) {
        // This Activity is the Context for every instance-level load and the host for every
        // instance-level show call.
        this.activity = activity;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // GLOBAL INIT
    // ══════════════════════════════════════════════════════════════════════════
    public static void initialize(Context context) {
        // After the SDK has reported completion, further calls skip MobileAds.initialize.
        if (!initialized) {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus status) {
                    initialized = true;
                }
            });
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // APP OPEN AD — Shows when app comes to foreground
    // ══════════════════════════════════════════════════════════════════════════
    public static void initAppOpenAd(Application application) {
        // When app open ads are disabled at call time, nothing is registered: no foreground
        // observer, no activity tracking and no preload.
        if (!FirebaseConfigManager.isAppOpenAdEnabled()) return;

        // Use ProcessLifecycle to detect when app comes to foreground
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            // The process lifecycle dispatches onStart when the app as a whole becomes visible: at
            // launch and on each return from the background.
            @Override
            public void onStart(LifecycleOwner owner) {
                // App came to foreground — show ad
                Activity current = getCurrentActivity(application);
                // Null when no activity has started or resumed since the callbacks below were
                // registered; then no ad is shown on this event.
                if (current != null) {
                    showAppOpenAd(current);
                }
            }
        });

        // Track the most recently started or resumed activity
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Recording both resumed and started keeps currentActivity on the most recent
                // screen to come forward.
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
            }

            // The remaining lifecycle events leave currentActivity unchanged.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityStopped(Activity activity) {}
        });

        // Preload the first ad
        loadAppOpenAd(application);
    }

    /**
     * Returns whichever activity the lifecycle callbacks recorded last.
     */
    private static Activity getCurrentActivity(Application application) {
        return currentActivity;
    }

    /**
     * Fills the static appOpenAd slot. A failure clears the slot, so showAppOpenAd skips until a
     * later load succeeds. The Context may be the Application or an Activity.
     */
    public static void loadAppOpenAd(Context context) {
        if (!FirebaseConfigManager.isAppOpenAdEnabled()) return;
        String adUnitId = resolveIdStatic(
            FirebaseConfigManager.getAppOpenAdUnitId(), TEST_APP_OPEN);
        AppOpenAd.load(context, adUnitId, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // The timestamp is taken on a successful load, so the age check measures
                        // from when the ad arrived, not from when it was requested.
                        appOpenLoadTime = System.currentTimeMillis();
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        appOpenAd = null;
                        Log.e(TAG, "App Open ad failed: " + error.getMessage());
                    }
                });
    }

    public static void showAppOpenAd(Activity activity) {
        // Nothing is shown when no ad is loaded or when one is already on screen.
        if (appOpenAd == null || isShowingAppOpenAd) return;
        if (!FirebaseConfigManager.isAppOpenAdEnabled()) return;

        // Don't show if ad is older than 4 hours
        long ageMs = System.currentTimeMillis() - appOpenLoadTime;
        // 4 * 3600 * 1000 = 14,400,000 ms. For example, an ad loaded 14,400,001 ms ago is not
        // shown: a new load starts instead, and this foreground event shows nothing.
        if (ageMs >= 4 * 3600 * 1000) {
            loadAppOpenAd(activity);
            return;
        }

        // The callback is attached before show so that it receives the showed, dismissed and
        // failed events for this display.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing the slot stops a dismissed ad from being shown again, and the reload
                // puts the next ad in its place.
                appOpenAd = null;
                isShowingAppOpenAd = false;
                loadAppOpenAd(activity); // preload next
            }
            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                // On a show failure the flag is reset but the ad stays in its slot, so the next
                // foreground event tries it again.
                isShowingAppOpenAd = false;
            }
            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAppOpenAd = true;
            }
        });
        appOpenAd.show(activity);
    }

    /**
     * Prefers the config ID and falls back to the test ID when the config ID is null or empty; for
     * example, ("", TEST_APP_OPEN) gives TEST_APP_OPEN. This static form serves the static app
     * open methods.
     */
    private static String resolveIdStatic(String configId, String testId) {
        return (configId != null && !configId.isEmpty()) ? configId : testId;
    }

    /**
     * Same rule as resolveIdStatic, for the instance-level ad kinds.
     */
    private String resolveId(String configId, String testId) {
        return (configId != null && !configId.isEmpty()) ? configId : testId;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // BANNER
    // ══════════════════════════════════════════════════════════════════════════
    public void loadBannerAd(LinearLayout adContainer) {
        // A null container is ignored. When banners are disabled, the container is hidden so that
        // it takes no space.
        if (adContainer == null) return;
        if (!FirebaseConfigManager.isBannerAdEnabled()) {
            adContainer.setVisibility(View.GONE);
            return;
        }
        try {
            String adUnitId = resolveId(FirebaseConfigManager.getBannerAdUnitId(), TEST_BANNER);
            // A new AdView is built on every call, and removeAllViews drops the previous one, so
            // calling this again swaps the banner instead of stacking views.
            AdView adView = new AdView(activity);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(AdSize.BANNER);
            adContainer.removeAllViews();
            adContainer.addView(adView);
            // The container is shown before the load result arrives; the listener below hides it
            // again if the load fails.
            adContainer.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListener() {
                @Override public void onAdFailedToLoad(LoadAdError error) {
                    Log.e(TAG, "Banner failed: " + error.getMessage());
                    adContainer.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Any exception while building or loading the banner is logged and swallowed; the
            // container keeps whatever visibility it had reached.
            Log.e(TAG, "Banner error: " + e.getMessage());
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // INTERSTITIAL
    // ══════════════════════════════════════════════════════════════════════════
    public void loadInterstitialAd() {
        // When interstitials are disabled this returns at once and leaves interstitialAd as it
        // was.
        if (!FirebaseConfigManager.isInterstitialAdEnabled()) return;
        String adUnitId = resolveId(
            FirebaseConfigManager.getInterstitialAdUnitId(), TEST_INTERSTITIAL);
        InterstitialAd.load(activity, adUnitId,
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // This default callback only reloads after a dismissal;
                        // showInterstitialAfterAction replaces it with its own callback before
                        // showing the ad.
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override public void onAdDismissedFullScreenContent() {
                                        interstitialAd = null;
                                        // Each dismissal starts the next load, so an ad is
                                        // normally ready again by the next action.
                                        loadInterstitialAd();
                                    }
                                });
                    }
                    @Override public void onAdFailedToLoad(LoadAdError error) {
                        interstitialAd = null;
                        Log.e(TAG, "Interstitial failed: " + error.getMessage());
                    }
                });
    }

    /**
     * Shows the loaded interstitial when one is ready and interstitials are enabled. onAdClosed
     * runs once in each path: after dismissal, after a show failure, or at once when no ad can be
     * shown.
     */
    public void showInterstitialAfterAction(Runnable onAdClosed) {
        if (interstitialAd != null && FirebaseConfigManager.isInterstitialAdEnabled()) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override public void onAdDismissedFullScreenContent() {
                    interstitialAd = null;
                    loadInterstitialAd();
                    if (onAdClosed != null) onAdClosed.run();
                }
                @Override public void onAdFailedToShowFullScreenContent(AdError error) {
                    // On a show failure the ad is kept and not reloaded, so a later call can try
                    // it again.
                    if (onAdClosed != null) onAdClosed.run();
                }
            });
            interstitialAd.show(activity);
        } else {
            if (onAdClosed != null) onAdClosed.run();
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // NATIVE AD
    // ══════════════════════════════════════════════════════════════════════════
    public void loadNativeAd(NativeAdView adView, OnNativeAdLoadedListener listener) {
        // When native ads are disabled, the view is hidden and the listener is told of failure at
        // once, so the caller gets a result either way.
        if (!FirebaseConfigManager.isNativeAdEnabled()) {
            if (adView != null) adView.setVisibility(View.GONE);
            if (listener != null) listener.onNativeAdFailed();
            return;
        }
        String adUnitId = resolveId(
            FirebaseConfigManager.getNativeAdUnitId(), TEST_NATIVE);
        AdLoader loader = new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(ad -> {
                    // The previous native ad is destroyed before it is replaced, so at most one is
                    // held; the new ad is both stored and passed to the listener.
                    if (nativeAd != null) nativeAd.destroy();
                    nativeAd = ad;
                    if (listener != null) listener.onNativeAdLoaded(ad);
                })
                .withAdListener(new AdListener() {
                    // A failed load hides the view but leaves any earlier nativeAd in place.
                    @Override public void onAdFailedToLoad(LoadAdError error) {
                        Log.e(TAG, "Native ad failed: " + error.getMessage());
                        if (adView != null) adView.setVisibility(View.GONE);
                        if (listener != null) listener.onNativeAdFailed();
                    }
                }).build();
        loader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Releases the held native ad, which loadNativeAd otherwise keeps until the next load replaces
     * it; when nothing is held this does nothing.
     */
    public void destroyNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // REWARDED
    // ══════════════════════════════════════════════════════════════════════════
    public void loadRewardedAd() {
        // When rewarded ads are disabled this returns at once and leaves rewardedAd unchanged.
        if (!FirebaseConfigManager.isRewardedAdEnabled()) return;
        String adUnitId = resolveId(
            FirebaseConfigManager.getRewardedAdUnitId(), TEST_REWARDED);
        RewardedAd.load(activity, adUnitId,
                new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                    }
                    @Override public void onAdFailedToLoad(LoadAdError error) {
                        rewardedAd = null;
                        Log.e(TAG, "Rewarded ad failed: " + error.getMessage());
                    }
                });
    }

    /**
     * If no ad is ready or rewarded ads are disabled, onClosed runs at once and no reward is
     * given. Otherwise onReward fires from the SDK's reward callback, and onClosed runs after
     * dismissal or after a show failure.
     */
    public void showRewardedAd(OnRewardEarnedListener onReward, Runnable onClosed) {
        if (rewardedAd == null || !FirebaseConfigManager.isRewardedAdEnabled()) {
            if (onClosed != null) onClosed.run();
            return;
        }
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
                // Reloading after dismissal means the next showRewardedAd call can find an ad
                // ready.
                loadRewardedAd();
                if (onClosed != null) onClosed.run();
            }
            @Override public void onAdFailedToShowFullScreenContent(AdError error) {
                if (onClosed != null) onClosed.run();
            }
        });
        // The reward type and amount are forwarded exactly as the SDK reports them.
        rewardedAd.show(activity, rewardItem -> {
            if (onReward != null)
                onReward.onRewarded(rewardItem.getType(), rewardItem.getAmount());
        });
    }

    // ══════════════════════════════════════════════════════════════════════════
    // REWARDED INTERSTITIAL
    // ══════════════════════════════════════════════════════════════════════════
    public void loadRewardedInterstitialAd() {
        // Follows the same pattern as loadRewardedAd, for the rewarded interstitial slot.
        if (!FirebaseConfigManager.isRewardedInterstitialAdEnabled()) return;
        String adUnitId = resolveId(
            FirebaseConfigManager.getRewardedInterstitialAdUnitId(),
            TEST_REWARDED_INTERSTITIAL);
        RewardedInterstitialAd.load(activity, adUnitId,
                new AdRequest.Builder().build(),
                new RewardedInterstitialAdLoadCallback() {
                    @Override public void onAdLoaded(RewardedInterstitialAd ad) {
                        rewardedInterstitialAd = ad;
                    }
                    @Override public void onAdFailedToLoad(LoadAdError error) {
                        rewardedInterstitialAd = null;
                        Log.e(TAG, "Rewarded Interstitial failed: " + error.getMessage());
                    }
                });
    }

    /**
     * Mirrors showRewardedAd: the same immediate onClosed when no ad is ready, and the same reload
     * after dismissal.
     */
    public void showRewardedInterstitialAd(OnRewardEarnedListener onReward, Runnable onClosed) {
        if (rewardedInterstitialAd == null
                || !FirebaseConfigManager.isRewardedInterstitialAdEnabled()) {
            if (onClosed != null) onClosed.run();
            return;
        }
        rewardedInterstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override public void onAdDismissedFullScreenContent() {
                        rewardedInterstitialAd = null;
                        loadRewardedInterstitialAd();
                        if (onClosed != null) onClosed.run();
                    }
                    @Override public void onAdFailedToShowFullScreenContent(AdError error) {
                        // On a show failure the ad stays in its slot, so a later call can retry
                        // it.
                        if (onClosed != null) onClosed.run();
                    }
                });
        rewardedInterstitialAd.show(activity, rewardItem -> {
            if (onReward != null)
                onReward.onRewarded(rewardItem.getType(), rewardItem.getAmount());
        });
    }
}
