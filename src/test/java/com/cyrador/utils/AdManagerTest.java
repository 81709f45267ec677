package com.cyrador.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.cyrador.AppTestCase;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdManagerTest extends AppTestCase {

    @Test
    public void formatsLoadAndShowWithRewardsAndOneCloseEachAsConfigured() throws Exception {
        loadConfig("{\"banner_ad_enabled\": false}");
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdManager ads = new AdManager(activity);
        List<String> events = new ArrayList<>();

        new AdManager(activity).showRewardedAd((type, amount) -> events.add("reward"),
                () -> events.add("nothing to show"));
        LinearLayout banner = new LinearLayout(activity);
        ads.loadBannerAd(banner);
        assertEquals(View.GONE, banner.getVisibility());

        NativeAd[] nativeAd = new NativeAd[1];
        ads.loadNativeAd(null, new AdManager.OnNativeAdLoadedListener() {
            @Override public void onNativeAdLoaded(NativeAd ad) { nativeAd[0] = ad; }
            @Override public void onNativeAdFailed() { events.add("native failed"); }
        });
        ads.loadInterstitialAd();
        ads.loadRewardedAd();
        ads.loadRewardedInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nativeAd[0]);

        ads.showInterstitialAfterAction(() -> events.add("interstitial closed"));
        ads.showRewardedAd((type, amount) -> events.add("reward " + amount),
                () -> events.add("rewarded closed"));
        ads.showRewardedInterstitialAd((type, amount) -> events.add("reward " + amount),
                () -> events.add("rewarded interstitial closed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("nothing to show", "interstitial closed", "reward 1",
                "rewarded closed", "reward 1", "rewarded interstitial closed"), events);
    }
}
