package com.cyrador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyrador.AppTestCase;
import com.cyrador.R;
import com.cyrador.activities.MainActivity;
import com.cyrador.network.TikTokApiClient;
import com.cyrador.utils.AdManager;
import com.cyrador.utils.FirebaseConfigManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** App start-up's config load, and the ads that the config turns on. */
public class StartUpAndAdsTest extends AppTestCase {

    /** Waits until the stand-in has served every read asked for so far, and their listeners ran. */
    private static void awaitFirestore() {
        shadowOf(Looper.getMainLooper()).idle();
        Task<?> read = FirebaseFirestore.getInstance().collection("app_config")
                .document("config").get();
        idleUntil("Firestore reads", read::isComplete);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity startWithAds(String config) throws Exception {
        serveConfig(config);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        awaitFirestore();
        return activity;
    }

    @Test
    public void startUpLoadsTrimmedConfigDefaultsMissingFieldsAndReportsUnreadableDocument()
            throws Exception {
        serveConfig("{\"rapid_api_key\": \"  key-9  \", \"api_base_url\": \" http://127.0.0.1:9/ \","
                + " \"app_enabled\": false, \"banner_ad_enabled\": false,"
                + " \"latest_version_code\": 7, \"force_update_enabled\": \"yes\"}");
        RuntimeEnvironment.getApplication().onCreate();
        idleUntil("start-up config", () -> "key-9".equals(FirebaseConfigManager.getRapidApiKey()));
        assertEquals("http://127.0.0.1:9/", FirebaseConfigManager.getApiBaseUrl());
        assertTrue(FirebaseConfigManager.isApiBaseUrlSet());
        assertFalse(FirebaseConfigManager.isAppEnabled());
        assertFalse(FirebaseConfigManager.isBannerAdEnabled());
        assertTrue(FirebaseConfigManager.isNativeAdEnabled());
        assertFalse(FirebaseConfigManager.isForceUpdateEnabled());
        assertEquals(7, FirebaseConfigManager.getLatestVersionCode());

        loadConfig(null);
        assertEquals("key-9", FirebaseConfigManager.getRapidApiKey());
        loadConfig("{}");
        assertFalse(FirebaseConfigManager.isRapidApiKeySet());
        assertTrue(FirebaseConfigManager.isAppEnabled());
        assertTrue(FirebaseConfigManager.isBannerAdEnabled());
        assertEquals(0, FirebaseConfigManager.getLatestVersionCode());

        serveConfig("{\"rapid_api_key\": ");
        Exception[] error = new Exception[1];
        FirebaseConfigManager.loadConfig(new FirebaseConfigManager.OnConfigLoadedListener() {
            @Override public void onLoaded() {}
            @Override public void onError(Exception e) { error[0] = e; }
        });
        idleUntil("load error", () -> error[0] != null);
        assertTrue(FirebaseConfigManager.isLoaded());
    }

    @Test
    public void configTurnsOnBannerNativeAndRewardedAndAppDisabledTurnsAllOff() throws Exception {
        MainActivity on = startWithAds("{\"interstitial_ad_enabled\": false}");
        LinearLayout banner = on.findViewById(R.id.adBannerContainer);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, on.findViewById(R.id.cardNativeAd).getVisibility());
        assertNotNull(((TextView) on.findViewById(R.id.ad_headline)).getText());
        assertEquals(View.VISIBLE, on.findViewById(R.id.cardRewardedHint).getVisibility());

        MainActivity off = startWithAds("{\"app_enabled\": false}");
        assertEquals(View.GONE, off.findViewById(R.id.adBannerContainer).getVisibility());
        assertEquals(View.GONE, off.findViewById(R.id.cardNativeAd).getVisibility());
        assertEquals(View.GONE, off.findViewById(R.id.cardRewardedHint).getVisibility());
    }

    @Test
    public void rewardStartsBestDownloadOfTheFetchedVideo() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"title\":\"Noodles\","
                + "\"play\":\"http://127.0.0.1:1/v.mp4\"}}"));
        server.start();
        TikTokApiClient.setBaseUrl(server.url("/").toString());
        try {
            MainActivity activity = startWithAds("{}");
            ((TextView) activity.findViewById(R.id.etVideoUrl))
                    .setText("https://www.tiktok.com/@chef.lina/video/7301");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            idleUntil("fetch", () -> activity.findViewById(R.id.btnDownload).isEnabled());

            int shows = RewardedAd.shows;
            activity.findViewById(R.id.btnWatchAd).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shows + 1, RewardedAd.shows);
            assertEquals("HD Download Unlocked!", ShadowToast.getTextOfLatestToast());
            Intent download = shadowOf(activity).getNextStartedService();
            assertEquals("Best", download.getStringExtra("video_quality"));
            assertEquals("http://127.0.0.1:1/v.mp4", download.getStringExtra("download_url"));
        } finally {
            TikTokApiClient.setBaseUrl(TikTokApiClient.DEFAULT_BASE_URL);
            server.shutdown();
        }
    }

    @Test
    public void everyThirdCompletedDownloadShowsAnInterstitialFirst() throws Exception {
        MainActivity activity = startWithAds("{}");
        int shows = InterstitialAd.shows;
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        for (int i = 1; i <= 3; i++) {
            broadcasts.sendBroadcastSync(new Intent("com.cyrador.COMPLETE")
                    .putExtra("file_path", "content://media/external/video/media/" + i));
            assertEquals(i == 3 ? shows + 1 : shows, InterstitialAd.shows);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            awaitAlert("Download Complete!").dismiss();
        }
    }

    @Test
    public void appOpenAdShowsOnForegroundButNotOnceOverFourHoursOld() throws Exception {
        // A new process starts with no app-open ad showing.
        setStatic("isShowingAppOpenAd", false);
        loadConfig("{}");
        AdManager.loadAppOpenAd(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        int shows = AppOpenAd.shows;

        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shows + 1, AppOpenAd.shows);
        shadowOf(Looper.getMainLooper()).idle();

        app.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The loaded ad ages four hours (the app's clock is the host's, so shift the load time).
        Field loadTime = AdManager.class.getDeclaredField("appOpenLoadTime");
        loadTime.setAccessible(true);
        loadTime.setLong(null, loadTime.getLong(null) - 4 * 3600 * 1000L);
        app.start().resume();
        assertEquals(shows + 1, AppOpenAd.shows);
    }

    private static void setStatic(String name, boolean value) throws ReflectiveOperationException {
        Field field = AdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setBoolean(null, value);
    }
}
