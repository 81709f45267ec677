/*
 * Drives the main screen: a link that is typed, pasted, auto-filled from the clipboard or shared
 * in through a SEND intent is validated, routed by the platform PlatformDetector reports, and
 * resolved through the TikTok client, a custom server or RapidApiClient into a result card. The
 * quality sheet then starts DownloadService, whose progress, completion and error broadcasts reach
 * a local receiver that drives a progress dialog. The currentVideoUrl and metadata fields are
 * shared state: fetch callbacks write them, and download, preview and reward handling read them.
 * isLoading blocks overlapping fetches. Ads load only after MobileAds initializes and a Firestore
 * document supplies unit ids and switches.
 */
package com.cyrador.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.cyrador.R;
import com.cyrador.models.DownloadRequest;
import com.cyrador.models.DownloadResponse;
import com.cyrador.models.RapidApiResponse;
import com.cyrador.models.TikTokResponse;
import com.cyrador.models.VideoInfo;
import com.cyrador.network.DownloadService;
import com.cyrador.network.RapidApiClient;
import com.cyrador.network.RetrofitClient;
import com.cyrador.network.TikTokApiClient;
import com.cyrador.utils.FirebaseConfigManager;
import com.cyrador.utils.PlatformDetector;
import com.cyrador.utils.PreferenceManager;
import com.cyrador.utils.URLValidator;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.cyrador.databinding.ActivityMainBinding;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * Request code passed by requestPermissions and matched in onRequestPermissionsResult; results
     * that carry any other code are ignored there.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Together with the document id, this gives the Firestore path app_config/config that
     * loadAdConfigFromFirestore reads and applyAdConfig logs when the document is absent.
     */
    private static final String FIRESTORE_AD_COLLECTION = "app_config";
    private static final String FIRESTORE_AD_DOCUMENT   = "config";
    /**
     * Default unit ids for the four ad formats. applyAdConfig replaces each one only when the
     * config document holds a non-empty string for it.
     */
    private static final String TEST_BANNER_ID       = "ca-app-pub-3940256099942544/6300978111";
    private static final String TEST_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String TEST_NATIVE_ID       = "ca-app-pub-3940256099942544/2247696110";
    private static final String TEST_REWARDED_ID     = "ca-app-pub-3940256099942544/5224354917";
    /**
     * ARGB colour applied to the status bar in onCreate; the full alpha byte makes it opaque.
     */
    private static final int HERO_BG_COLOR = 0xFFC8D4F5;

    /**
     * Built by hand in onCreate. Every other method reaches views through it, so none of them may
     * run before the bind block has completed.
     */
    private ActivityMainBinding binding;
    private PreferenceManager preferenceManager;
    /**
     * Replaced on each loadBannerAd call; the lifecycle methods pause, resume and destroy
     * whichever banner is current.
     */
    private AdView        bannerAdView;
    /**
     * Null until a load succeeds, and null again after each dismissal or failed load;
     * showInterstitialThenRun treats null as no ad ready.
     */
    private InterstitialAd interstitialAd;
    /**
     * Held so that the previous native ad can be destroyed when a new one arrives, and again in
     * onDestroy.
     */
    private NativeAd      currentNativeAd;
    /**
     * Null means no rewarded ad is ready, and showRewardedAd then starts a new load instead of
     * showing one.
     */
    private RewardedAd    rewardedAd;
    /**
     * Working copies of the unit ids; each load call reads these fields, so ids applied from
     * Firestore take effect for every load that follows.
     */
    private String adBannerId       = TEST_BANNER_ID;
    private String adInterstitialId = TEST_INTERSTITIAL_ID;
    private String adNativeId       = TEST_NATIVE_ID;
    private String adRewardedId     = TEST_REWARDED_ID;
    /**
     * Stays false until applyAdConfig reads an existing document in which app_enabled is not
     * false; a failed read also leaves it false. It gates the interstitial after completed
     * downloads.
     */
    private boolean adsEnabled = false;
    /**
     * Result of the last successful fetch, read by download, preview and reward handling.
     * hideResultCard clears only the URL, so a null URL is what means no downloadable result.
     */
    private String  currentVideoUrl;
    private String  currentTitle;
    private String  currentThumbnail;
    private String  currentUploader;
    /**
     * Set in fetchVideoInfo before the request goes out; fetchViaRapidApi later uses it for the
     * uploader and chip text.
     */
    private PlatformDetector.Platform currentPlatform;
    /**
     * Guards against overlapping fetches. Only showLoading writes it, and the same call drives the
     * loading views and the fetch button.
     */
    private boolean isLoading = false;
    /**
     * Main-looper handler that owns the debounced auto-fetch; onDestroy clears every post still
     * pending on it.
     */
    private final Handler autoFetchHandler = new Handler(Looper.getMainLooper());
    private Runnable     autoFetchRunnable;
    /**
     * The dialog and its progress views are replaced on each showDownloadDialog call, so
     * broadcasts always write into the newest set.
     */
    private Dialog      downloadDialog;
    private ProgressBar dialogProgressBar;
    private TextView    tvDialogPercent, tvDialogDownloaded, tvDialogTotal, tvDialogStatus;
    /**
     * Created and registered in setupBroadcastReceiver, and unregistered in onDestroy.
     */
    private BroadcastReceiver downloadReceiver;
    /**
     * Counts completed downloads seen by this activity instance, so it starts again at 0 when the
     * activity is recreated. Every third completion may go through an interstitial.
     */
    private int downloadCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets content draw behind the system bars, and paints the status bar with the hero
        // colour.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(HERO_BG_COLOR);
        // Dark status bar icons; the controller picks the implementation that fits the SDK level.
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(true);

        // Inflated without a parent; setContentView attaches the root later.
        View rootView = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // Holds the id being looked up at each step, so when a lookup fails the exception below
        // can name that view.
        int missingId;
        // Binds every required view; a missing one breaks out and is reported below
        bind:
        {
            missingId = R.id.adBannerContainer;
            LinearLayout adBannerContainer = ViewBindings.findChildViewById(rootView, R.id.adBannerContainer);
            if (adBannerContainer == null) break bind;
            missingId = R.id.ad_body;
            TextView adBody = ViewBindings.findChildViewById(rootView, R.id.ad_body);
            if (adBody == null) break bind;
            missingId = R.id.ad_call_to_action;
            MaterialButton adCallToAction = ViewBindings.findChildViewById(rootView, R.id.ad_call_to_action);
            if (adCallToAction == null) break bind;
            missingId = R.id.ad_headline;
            TextView adHeadline = ViewBindings.findChildViewById(rootView, R.id.ad_headline);
            if (adHeadline == null) break bind;
            missingId = R.id.ad_icon;
            ImageView adIcon = ViewBindings.findChildViewById(rootView, R.id.ad_icon);
            if (adIcon == null) break bind;
            // Some views are only checked for presence and are not passed to the binding; their
            // absence still aborts startup.
            missingId = R.id.animatedHero;
            if (ViewBindings.findChildViewById(rootView, R.id.animatedHero) == null) break bind;
            missingId = R.id.btnClear;
            MaterialButton btnClear = ViewBindings.findChildViewById(rootView, R.id.btnClear);
            if (btnClear == null) break bind;
            missingId = R.id.btnDownload;
            MaterialButton btnDownload = ViewBindings.findChildViewById(rootView, R.id.btnDownload);
            if (btnDownload == null) break bind;
            missingId = R.id.btnFetch;
            MaterialButton btnFetch = ViewBindings.findChildViewById(rootView, R.id.btnFetch);
            if (btnFetch == null) break bind;
            missingId = R.id.btnMenu;
            ImageButton btnMenu = ViewBindings.findChildViewById(rootView, R.id.btnMenu);
            if (btnMenu == null) break bind;
            missingId = R.id.btnPaste;
            MaterialButton btnPaste = ViewBindings.findChildViewById(rootView, R.id.btnPaste);
            if (btnPaste == null) break bind;
            missingId = R.id.btnWatchAd;
            MaterialButton btnWatchAd = ViewBindings.findChildViewById(rootView, R.id.btnWatchAd);
            if (btnWatchAd == null) break bind;
            missingId = R.id.cardNativeAd;
            CardView cardNativeAd = ViewBindings.findChildViewById(rootView, R.id.cardNativeAd);
            if (cardNativeAd == null) break bind;
            missingId = R.id.cardRewardedHint;
            CardView cardRewardedHint = ViewBindings.findChildViewById(rootView, R.id.cardRewardedHint);
            if (cardRewardedHint == null) break bind;
            missingId = R.id.cardVideoInfo;
            CardView cardVideoInfo = ViewBindings.findChildViewById(rootView, R.id.cardVideoInfo);
            if (cardVideoInfo == null) break bind;
            missingId = R.id.downloadProgressCard;
            if (ViewBindings.findChildViewById(rootView, R.id.downloadProgressCard) == null) break bind;
            missingId = R.id.etVideoUrl;
            TextInputEditText etVideoUrl = ViewBindings.findChildViewById(rootView, R.id.etVideoUrl);
            if (etVideoUrl == null) break bind;
            missingId = R.id.fabHistory;
            FloatingActionButton fabHistory = ViewBindings.findChildViewById(rootView, R.id.fabHistory);
            if (fabHistory == null) break bind;
            missingId = R.id.ivThumbnail;
            ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, R.id.ivThumbnail);
            if (ivThumbnail == null) break bind;
            missingId = R.id.loadingLayout;
            LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, R.id.loadingLayout);
            if (loadingLayout == null) break bind;
            missingId = R.id.mainScrollView;
            if (ViewBindings.findChildViewById(rootView, R.id.mainScrollView) == null) break bind;
            missingId = R.id.nativeAdView;
            NativeAdView nativeAdView = ViewBindings.findChildViewById(rootView, R.id.nativeAdView);
            if (nativeAdView == null) break bind;
            missingId = R.id.progressBar;
            if (ViewBindings.findChildViewById(rootView, R.id.progressBar) == null) break bind;
            missingId = R.id.progressLoading;
            if (ViewBindings.findChildViewById(rootView, R.id.progressLoading) == null) break bind;
            missingId = R.id.tilVideoUrl;
            TextInputLayout tilVideoUrl = ViewBindings.findChildViewById(rootView, R.id.tilVideoUrl);
            if (tilVideoUrl == null) break bind;
            missingId = R.id.tvDuration;
            TextView tvDuration = ViewBindings.findChildViewById(rootView, R.id.tvDuration);
            if (tvDuration == null) break bind;
            missingId = R.id.tvFormatsAvailable;
            TextView tvFormatsAvailable = ViewBindings.findChildViewById(rootView, R.id.tvFormatsAvailable);
            if (tvFormatsAvailable == null) break bind;
            missingId = R.id.tvPlatformBadge;
            TextView tvPlatformBadge = ViewBindings.findChildViewById(rootView, R.id.tvPlatformBadge);
            if (tvPlatformBadge == null) break bind;
            missingId = R.id.tvPlatformChip;
            TextView tvPlatformChip = ViewBindings.findChildViewById(rootView, R.id.tvPlatformChip);
            if (tvPlatformChip == null) break bind;
            missingId = R.id.tvPreviewLink;
            TextView tvPreviewLink = ViewBindings.findChildViewById(rootView, R.id.tvPreviewLink);
            if (tvPreviewLink == null) break bind;
            missingId = R.id.tvProgressBytes;
            if (ViewBindings.findChildViewById(rootView, R.id.tvProgressBytes) == null) break bind;
            missingId = R.id.tvProgressPercent;
            if (ViewBindings.findChildViewById(rootView, R.id.tvProgressPercent) == null) break bind;
            missingId = R.id.tvShareTip;
            if (ViewBindings.findChildViewById(rootView, R.id.tvShareTip) == null) break bind;
            missingId = R.id.tvUploader;
            TextView tvUploader = ViewBindings.findChildViewById(rootView, R.id.tvUploader);
            if (tvUploader == null) break bind;
            missingId = R.id.tvVideoTitle;
            TextView tvVideoTitle = ViewBindings.findChildViewById(rootView, R.id.tvVideoTitle);
            if (tvVideoTitle == null) break bind;

            // The layout root must be a CoordinatorLayout; any other root type fails this cast
            // with ClassCastException.
            CoordinatorLayout root = (CoordinatorLayout) rootView;
            binding = new ActivityMainBinding(root, adBannerContainer, adBody, adCallToAction,
                    adHeadline, adIcon, btnClear, btnDownload, btnFetch, btnMenu, btnPaste,
                    btnWatchAd, cardNativeAd, cardRewardedHint, cardVideoInfo, etVideoUrl,
                    fabHistory, ivThumbnail, loadingLayout, nativeAdView, tilVideoUrl,
                    tvDuration, tvFormatsAvailable, tvPlatformBadge, tvPlatformChip,
                    tvPreviewLink, tvUploader, tvVideoTitle);
            setContentView(root);

            // Hides the support action bar when the theme supplies one; null means there is none
            // to hide.
            if (getSupportActionBar() != null) getSupportActionBar().hide();

            preferenceManager = new PreferenceManager(this);
            // Initialization completes asynchronously. Its callback starts the Firestore config
            // read, so no ad load begins before MobileAds reports back.
            MobileAds.initialize(this, this::onMobileAdsInitialized);

            setupUI();
            setupBroadcastReceiver();
            requestPermissions();
            handleSharedIntent(getIntent());
            return;
        }
        // Reached only by a break from the bind block; getResourceName turns missingId into the
        // resource name used in the message.
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleSharedIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null) bannerAdView.resume();
        RetrofitClient.resetInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAdView != null) bannerAdView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAdView != null) bannerAdView.destroy();
        if (currentNativeAd != null) currentNativeAd.destroy();
        if (downloadReceiver != null) {
            // Unregister the receiver from the local broadcast manager
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        }
        // Drops any pending debounced fetch so that it cannot run against a destroyed screen.
        autoFetchHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Attaches all click handlers and the URL watcher, then tries the clipboard last, so an
     * auto-filled link passes through the watcher and gets both a badge and a debounced fetch.
     */
    private void setupUI() {
        binding.fabHistory.setOnClickListener(v -> onHistoryClicked(v));
        binding.btnMenu.setOnClickListener(v -> showOverflowMenu(v));
        binding.etVideoUrl.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Trimmed text drives both the badge and the validity check, so leading or
                // trailing spaces neither hide the badge nor block auto-fetch.
                String url = s.toString().trim();
                updatePlatformBadge(url);
                // Auto-fetch: debounce 800ms, bail if already loading
                if (autoFetchRunnable != null)
                    autoFetchHandler.removeCallbacks(autoFetchRunnable);
                // Each change cancels the runnable left by the previous change, so only the last
                // edit schedules a fetch. For example, with keys typed 300 ms apart the timer
                // keeps resetting, and the fetch runs 800 ms after the final key. Invalid text, or
                // a fetch already in flight, posts nothing.
                if (!isLoading && URLValidator.isValidUrl(url)) {
                    autoFetchRunnable = () -> {
                        // Checked again when the timer fires; a manual or shared-link fetch
                        // that starts during the 800 ms cancels this runnable.
                        if (!isLoading) fetchVideoInfo();
                    };
                    autoFetchHandler.postDelayed(autoFetchRunnable, 800);
                }
            }

            @Override public void afterTextChanged(Editable s) {}
        });
        binding.btnPaste.setOnClickListener(v -> onPasteClicked(v));
        binding.btnClear.setOnClickListener(v -> onClearClicked(v));
        binding.btnFetch.setOnClickListener(v -> onFetchClicked(v));
        binding.btnDownload.setOnClickListener(v -> onDownloadButtonClicked(v));
        binding.btnWatchAd.setOnClickListener(v -> onWatchAdClicked(v));
        binding.tvPreviewLink.setOnClickListener(v -> onPreviewLinkClicked(v));
        autoFillFromClipboard();
    }

    /**
     * Shows the detected platform name on the badge. An empty URL, or one that PlatformDetector
     * reports as UNKNOWN, hides the badge, so it never shows stale text for a cleared field.
     */
    private void updatePlatformBadge(String url) {
        if (binding.tvPlatformBadge == null) return;
        if (url.isEmpty()) {
            binding.tvPlatformBadge.setVisibility(View.GONE);
            return;
        }
        PlatformDetector.Platform p = PlatformDetector.detect(url);
        if (p == PlatformDetector.Platform.UNKNOWN) {
            binding.tvPlatformBadge.setVisibility(View.GONE);
        } else {
            binding.tvPlatformBadge.setText("🔗 " + PlatformDetector.getName(p));
            binding.tvPlatformBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * At startup, fills the URL field from the clipboard only when the clip text passes isValidUrl
     * and the field is still empty. A shared link handled after setupUI replaces an auto-filled
     * one. The catch absorbs failures such as an empty clip, where getItemAt(0) throws, so startup
     * continues.
     */
    private void autoFillFromClipboard() {
        try {
            ClipboardManager cm = (ClipboardManager)
                    getSystemService(CLIPBOARD_SERVICE);
            if (cm == null || !cm.hasPrimaryClip()) return;
            ClipData clip  = cm.getPrimaryClip();
            ClipData.Item item = clip.getItemAt(0);
            if (item == null || item.getText() == null) return;
            String text = item.getText().toString().trim();
            if (URLValidator.isValidUrl(text) && TextUtils.isEmpty(binding.etVideoUrl.getText())) {
                // setText fires the text watcher, which also posts the debounced fetch; the
                // explicit badge update repeats work the watcher already does.
                binding.etVideoUrl.setText(text);
                updatePlatformBadge(text);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Acts only on SEND intents that carry a text extra; any other intent, including a plain
     * launch, returns at once.
     */
    private void handleSharedIntent(Intent intent) {
        if (intent == null
                || !"android.intent.action.SEND".equals(intent.getAction())) return;
        String sharedText = intent.getStringExtra("android.intent.extra.TEXT");
        if (sharedText == null) return;
        // The check here is isUrl, while fetchVideoInfo applies its own isValidUrl check and shows
        // the field error when the link fails it.
        String url = extractUrl(sharedText);
        if (url != null && URLValidator.isUrl(url)) {
            // setText also fires the text watcher, which posts the debounced fetch; fetchVideoInfo
            // cancels that runnable as it starts this fetch.
            binding.etVideoUrl.setText(url.trim());
            fetchVideoInfo();
        }
    }

    private String extractUrl(String text) {
        if (text == null) return null;
        for (String part : text.split("\\s+"))
            if (part.startsWith("https://") || part.startsWith("http://"))
                return part;
        return null;
    }

    private void onFetchClicked(View v) { fetchVideoInfo(); }

    /**
     * Validates the field, enters the loading state and dispatches to one fetch path by platform.
     * Every path ends in showLoading(false) on each callback outcome, so isLoading cannot stay
     * stuck after a reply or a failure. Validation failures set a field error and never enter
     * loading.
     */
    private void fetchVideoInfo() {
        String url = binding.etVideoUrl.getText().toString().trim();
        // While a request is running, a manual tap does nothing at all, not even a validation
        // error.
        if (isLoading) return;
        if (TextUtils.isEmpty(url)) {
            binding.tilVideoUrl.setError("Please enter a video URL");
            return;
        }
        if (!URLValidator.isValidUrl(url)) {
            binding.tilVideoUrl.setError("Please enter a valid social media video URL");
            return;
        }
        // Clears an error left by an earlier invalid attempt.
        binding.tilVideoUrl.setError(null);
        // A pending debounced fetch of the same link must not run again once this one replies.
        autoFetchHandler.removeCallbacks(autoFetchRunnable);
        showLoading(true);
        // The old card and currentVideoUrl are cleared before the request, so a failed fetch
        // leaves nothing from the previous video downloadable.
        hideResultCard();
        currentPlatform = PlatformDetector.detect(url);

        // TikTok uses its own client, and the four listed platforms go through fetchWithPriority.
        // Every other result, UNKNOWN included, goes straight to the custom server with the
        // RapidAPI fallback allowed.
        switch (currentPlatform) {
            case TIKTOK:
                fetchTikTokVideo(url);
                break;
            case FACEBOOK:
            case INSTAGRAM:
            case TWITTER:
            case YOUTUBE:
                fetchWithPriority(url);
                break;
            default:
                fetchViaCustomServer(url);
                break;
        }
    }

    /**
     * The single place that changes isLoading. It also disables the fetch button while loading, so
     * a tap cannot start a second request.
     */
    private void showLoading(boolean loading) {
        isLoading = loading;
        View loadingView = binding.loadingLayout;
        if (loadingView != null)
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        binding.btnFetch.setEnabled(!loading);
        binding.btnFetch.setText(loading ? "Fetching\u2026" : "\ud83d\udd0d  Get Video Info");
    }

    /**
     * Requests video info with 1 as the second argument. When the body is present and reports
     * success, it stores the fixed video and cover URLs and the author as the current result. This
     * is the only path that passes a real duration to the card. Loading ends before either branch,
     * so an error dialog never appears over the spinner.
     */
    private void fetchTikTokVideo(String url) {
        TikTokApiClient.getService().getVideoInfoHD(url, 1)
                .enqueue(new Callback<TikTokResponse>() {
                    @Override
                    public void onResponse(Call<TikTokResponse> c,
                                           Response<TikTokResponse> r) {
                        showLoading(false);
                        if (r.isSuccessful() && r.body() != null
                                && r.body().isSuccess()) {
                            TikTokResponse.Data d = r.body().getData();
                            currentVideoUrl  = d.getFixedVideoUrl();
                            currentTitle     = d.getTitle() != null
                                    ? d.getTitle() : "Video";
                            currentThumbnail = d.getFixedCoverUrl();
                            currentUploader  = d.getAuthorName();
                            showVideoCard(currentTitle, currentUploader,
                                    currentThumbnail, "TikTok", d.getDuration());
                        } else {
                            showError("Could not fetch video. Check the URL and try again.");
                        }
                    }

                    @Override
                    public void onFailure(Call<TikTokResponse> c, Throwable t) {
                        showLoading(false);
                        showError("Network error: " + t.getMessage());
                    }
                });
    }

    /**
     * A configured API base URL takes precedence, and that path may still fall back to RapidAPI.
     * With only a RapidAPI key, the custom server is skipped. With neither, loading ends and the
     * configuration dialog explains why nothing happened.
     */
    private void fetchWithPriority(String url) {
        if (FirebaseConfigManager.isApiBaseUrlSet()) {
            fetchViaCustomServer(url);
        } else if (FirebaseConfigManager.isRapidApiKeySet()) {
            fetchViaRapidApi(url);
        } else {
            showLoading(false);
            showApiKeyMissingDialog();
        }
    }

    /**
     * Rechecks the key because the custom-server fallback calls this method directly. The reply
     * carries no uploader or duration, so the platform name fills the uploader and the chip, and 0
     * makes the card show a dash. It never calls back into the custom server, so the fallback
     * chain ends here.
     */
    private void fetchViaRapidApi(String url) {
        if (!FirebaseConfigManager.isRapidApiKeySet()) {
            showLoading(false);
            showApiKeyMissingDialog();
            return;
        }
        RapidApiClient.getService()
                .fetchVideo(url,
                        RapidApiClient.getApiKey(),
                        "social-media-video-downloader.p.rapidapi.com")
                .enqueue(new Callback<RapidApiResponse>() {
                    @Override
                    public void onResponse(Call<RapidApiResponse> c,
                                           Response<RapidApiResponse> r) {
                        showLoading(false);
                        if (r.isSuccessful() && r.body() != null
                                && r.body().isSuccess()) {
                            currentVideoUrl  = r.body().getBestVideoUrl();
                            currentTitle     = r.body().getTitle() != null
                                    ? r.body().getTitle() : "Video";
                            currentThumbnail = r.body().getThumbnail();
                            currentUploader  = PlatformDetector
                                    .getName(currentPlatform);
                            showVideoCard(currentTitle, currentUploader,
                                    currentThumbnail,
                                    PlatformDetector.getName(currentPlatform), 0);
                        } else {
                            showError("Could not fetch video. Check the URL and try again.");
                        }
                    }

                    @Override
                    public void onFailure(Call<RapidApiResponse> c, Throwable t) {
                        showLoading(false);
                        showError("Network error: " + t.getMessage());
                    }
                });
    }

    /**
     * The one-argument form allows the RapidAPI fallback; it is the form every caller in this
     * class uses.
     */
    private void fetchViaCustomServer(String url) {
        fetchViaCustomServer(url, true);
    }

    /**
     * Sends the normalized URL together with the stored default quality. Loading ends only on the
     * branches that finish here. When the server fails and a RapidAPI key exists, the spinner
     * stays on while fetchViaRapidApi runs with the original, unnormalized URL.
     */
    private void fetchViaCustomServer(String url, boolean allowFallback) {
        String normalizedUrl = URLValidator.normalizeUrl(url);
        DownloadRequest request = new DownloadRequest(
                normalizedUrl, preferenceManager.getDefaultQuality());
        RetrofitClient.getInstance().getApiService()
                .getDownloadInfo(request)
                .enqueue(new Callback<DownloadResponse>() {
                    @Override
                    public void onResponse(Call<DownloadResponse> c,
                                           Response<DownloadResponse> r) {
                        if (r.isSuccessful() && r.body() != null
                                && r.body().isSuccess()) {
                            showLoading(false);
                            // The URL is taken even when video info is absent; that alone is
                            // enough to enable download and preview.
                            currentVideoUrl = r.body().getDownloadUrl();
                            VideoInfo info  = r.body().getVideoInfo();
                            // A reply without video info must not keep the previous video's.
                            currentTitle = currentThumbnail = currentUploader = null;
                            if (info != null) {
                                currentTitle     = info.getTitle();
                                currentThumbnail = info.getThumbnail();
                                currentUploader  = info.getUploader();
                            }
                            showVideoCard(currentTitle, currentUploader,
                                    currentThumbnail, "Video", 0);
                        } else if (allowFallback
                                && FirebaseConfigManager.isRapidApiKeySet()) {
                            fetchViaRapidApi(url);
                        } else {
                            showLoading(false);
                            // Prefers the server's own message from the body. Retrofit gives a
                            // null body for a non-2xx reply, so that case shows the generic text.
                            showError(r.body() != null
                                    && r.body().getMessage() != null
                                    ? r.body().getMessage()
                                    : "Failed to fetch video info");
                        }
                    }

                    @Override
                    public void onFailure(Call<DownloadResponse> c, Throwable t) {
                        // Network or parse failures take the same fallback as an unsuccessful
                        // reply.
                        if (allowFallback
                                && FirebaseConfigManager.isRapidApiKeySet()) {
                            fetchViaRapidApi(url);
                        } else {
                            showLoading(false);
                            showError("Connection failed: " + t.getMessage());
                        }
                    }
                });
    }

    /**
     * Fills the result card and enables download. A null title shows Video, and a null uploader
     * shows the platform text. A positive duration shows as minutes and zero-padded seconds: 125 s
     * gives 2:05, and 3605 s gives 60:05 with no hour field. A duration of 0 shows a dash.
     */
    private void showVideoCard(String title, String uploader, String thumbnail,
                               String platform, int durationSeconds) {
        binding.cardVideoInfo.setVisibility(View.VISIBLE);
        binding.cardVideoInfo.startAnimation(
                AnimationUtils.loadAnimation(this,
                        android.R.anim.slide_in_left));

        binding.tvVideoTitle.setText(title != null ? title : "Video");
        binding.tvUploader.setText(uploader != null ? uploader : platform);
        binding.tvPlatformChip.setText(platform);
        binding.tvDuration.setText(
                durationSeconds > 0
                        ? String.format("%d:%02d",
                        durationSeconds / 60, durationSeconds % 60)
                        : "–");
        binding.tvFormatsAvailable.setText("Ready to download");
        binding.btnDownload.setEnabled(true);
        binding.btnDownload.startAnimation(
                AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

        // A null thumbnail shows the placeholder, not the previous video's image.
        if (thumbnail != null) {
            Glide.with(this)
                    .load(thumbnail)
                    .placeholder(R.drawable.placeholder_video)
                    .centerCrop()
                    .into(binding.ivThumbnail);
        } else {
            Glide.with(this).clear(binding.ivThumbnail);
            binding.ivThumbnail.setImageResource(R.drawable.placeholder_video);
        }
        // Set again on each call, replacing the previous listener; taps do nothing once
        // hideResultCard has cleared the URL.
        binding.ivThumbnail.setOnClickListener(v -> onVideoCardClicked(v));
    }

    /**
     * Hides the card, closes any open progress dialog and clears only currentVideoUrl. The title,
     * thumbnail and uploader keep their old values until the next success overwrites them.
     */
    private void hideResultCard() {
        binding.cardVideoInfo.setVisibility(View.GONE);
        if (downloadDialog != null) downloadDialog.dismiss();
        binding.btnDownload.setEnabled(false);
        currentVideoUrl = null;
    }

    private void onPasteClicked(View v) { pasteFromClipboard(); }

    private void onVideoCardClicked(View v) {
        if (currentVideoUrl != null) openPreview();
    }

    private void onPreviewLinkClicked(View v) { openPreview(); }

    /**
     * Without a URL the quality sheet is not shown, matching the disabled state that
     * hideResultCard sets on the button.
     */
    private void onDownloadButtonClicked(View v) {
        if (currentVideoUrl != null) showQualitySelector();
    }

    /**
     * Each option dismisses the sheet before it acts. The three video options send the same
     * currentVideoUrl and differ only in the quality label placed in the extras; the audio option
     * only shows a toast.
     */
    private void showQualitySelector() {
        LayoutInflater inf = LayoutInflater.from(this);
        View view = inf.inflate(R.layout.bottom_sheet_quality, null);
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        sheet.setContentView(view);
        view.findViewById(R.id.btnDownloadBest)
                .setOnClickListener(v -> onBestQualityClicked(sheet, v));
        view.findViewById(R.id.btnDownload720)
                .setOnClickListener(v -> on720ButtonClicked(sheet, v));
        view.findViewById(R.id.btnDownload360)
                .setOnClickListener(v -> on360ButtonClicked(sheet, v));
        view.findViewById(R.id.btnDownloadAudio)
                .setOnClickListener(v -> onAudioClicked(sheet, v));
        sheet.show();
    }

    /**
     * Hands the download to DownloadService through an explicit intent that carries the URL, the
     * metadata and the quality label, then shows a snackbar and the progress dialog. original_url
     * is read from the field at this moment, so any edit made after the fetch is what gets sent.
     */
    private void startDownload(String url, String quality) {
        if (url == null || url.isEmpty()) {
            showError("No download URL available.");
            return;
        }
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("com.cyrador.DOWNLOAD");
        intent.putExtra("download_url", url);
        intent.putExtra("video_title", currentTitle != null
                ? currentTitle : "video");
        intent.putExtra("video_uploader",  currentUploader);
        intent.putExtra("video_thumbnail", currentThumbnail);
        intent.putExtra("video_quality",   quality);
        intent.putExtra("original_url",
                binding.etVideoUrl.getText().toString().trim());

        // API 26 and up start it as a foreground service; older releases call startService directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, intent);
        } else {
            startService(intent);
        }

        // Snackbar "Download started!" with a History action, shown on the nearest suitable parent
        View.OnClickListener historyAction = v -> onStartDownloadHistoryClicked(v);
        Snackbar.make(binding.root, "Download started!", Snackbar.LENGTH_LONG)
                .setAction("History", historyAction).show();

        // The dialog uses currentTitle as it is; null leaves the layout's own text in place, while
        // the intent extra fell back to video.
        showDownloadDialog(currentTitle);
    }

    private void onStartDownloadHistoryClicked(View v) {
        startActivity(new Intent(this, DownloadHistoryActivity.class));
    }

    /**
     * Each call inflates a fresh dialog and rebinds the five progress fields. Back presses and
     * outside taps cannot dismiss it; only the cancel button, completion, an error or
     * hideResultCard close it. The transparent window background leaves only the inflated layout's
     * own background visible.
     */
    private void showDownloadDialog(String title) {
        LayoutInflater inf = LayoutInflater.from(this);
        View view = inf.inflate(R.layout.dialog_download_progress, null);
        dialogProgressBar  = view.findViewById(R.id.dialogProgressBar);
        tvDialogPercent    = view.findViewById(R.id.tvDialogPercent);
        tvDialogDownloaded = view.findViewById(R.id.tvDialogDownloaded);
        tvDialogTotal      = view.findViewById(R.id.tvDialogTotal);
        tvDialogStatus     = view.findViewById(R.id.tvDialogStatus);
        TextView tvName = view.findViewById(R.id.tvDialogFileName);
        if (tvName != null && title != null) tvName.setText(title);
        downloadDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        if (downloadDialog.getWindow() != null)
            downloadDialog.getWindow()
                    .setBackgroundDrawableResource(android.R.color.transparent);
        view.findViewById(R.id.btnDialogCancel)
                .setOnClickListener(v -> onCancelDownloadClicked(v));
        downloadDialog.show();
    }

    /**
     * Only closes the dialog. Progress broadcasts that arrive afterwards are dropped by
     * updateProgress, because the dialog is no longer showing.
     */
    private void onCancelDownloadClicked(View v) {
        if (downloadDialog != null) downloadDialog.dismiss();
    }

    /**
     * Ignores events unless a progress dialog is showing. For example, progress 42 with downloaded
     * 3,145,728 and total 0 shows 42%, 3.0 MB, an empty total and Downloading… 42%. Values are
     * displayed as received, without clamping.
     */
    private void updateProgress(int progress, long downloaded, long total) {
        if (downloadDialog == null || !downloadDialog.isShowing()) return;
        if (dialogProgressBar  != null) dialogProgressBar.setProgress(progress);
        if (tvDialogPercent    != null) tvDialogPercent.setText(progress + "%");
        if (tvDialogDownloaded != null)
            tvDialogDownloaded.setText(formatBytes(downloaded));
        if (tvDialogTotal != null)
            tvDialogTotal.setText(
                    total > 0 ? formatBytes(total) : "");
        if (tvDialogStatus != null)
            tvDialogStatus.setText("Downloading… " + progress + "%");
    }

    /**
     * Shows 100% at once and closes the dialog 800 ms later on its own main-looper handler. The
     * count rises on every completion, so with ads enabled the 3rd, 6th, 9th and later multiples
     * route the completion dialog through an interstitial, and the others show it straight away.
     * The file path is passed along, but the completion message does not use it.
     */
    private void onDownloadComplete(String filePath) {
        if (dialogProgressBar != null) dialogProgressBar.setProgress(100);
        if (tvDialogPercent   != null) tvDialogPercent.setText("100%");
        if (tvDialogStatus    != null) tvDialogStatus.setText("Download complete!");
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> dismissDownloadDialog(), 800);
        downloadCount++;
        if (downloadCount % 3 == 0 && adsEnabled) {
            showInterstitialThenRun(
                    () -> onDownloadCompleteDialog(filePath));
        } else {
            onDownloadCompleteDialog(filePath);
        }
    }

    /**
     * Closes the dialog and reports the message; a missing message extra appears as null in the
     * text.
     */
    private void onDownloadError(String msg) {
        if (downloadDialog != null) downloadDialog.dismiss();
        showError("Download failed: " + msg);
    }

    private void dismissDownloadDialog() {
        if (downloadDialog != null) downloadDialog.dismiss();
    }

    private void onDownloadCompleteDialog(String filePath) {
        showDownloadCompleteDialog(filePath);
    }

    /**
     * The message text is fixed. The positive button opens download history, and the negative one
     * just closes the dialog.
     */
    private void showDownloadCompleteDialog(String filePath) {
        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(this)
                        .setTitle("Download Complete!");
        builder.setMessage("Video saved to Movies/CyraDor folder.");
        builder.setPositiveButton("View Downloads",
                (DialogInterface d, int w) -> onViewHistoryClicked(d, w));
        builder.setNegativeButton("OK", null);
        builder.show();
    }

    private void onViewHistoryClicked(DialogInterface d, int w) {
        startActivity(new Intent(this, DownloadHistoryActivity.class));
    }

    /**
     * Shared error dialog for fetch and download failures; each call shows a new dialog, even if
     * one is already open.
     */
    private void showError(String message) {
        MaterialAlertDialogBuilder dialog =
                new MaterialAlertDialogBuilder(this)
                        .setTitle("Error");
        dialog.setMessage(message);
        dialog.setPositiveButton("OK", null);
        dialog.show();
    }

    /**
     * Shown when fetchWithPriority or fetchViaRapidApi finds neither a base URL nor a key; both
     * have already ended loading before calling it.
     */
    private void showApiKeyMissingDialog() {
        MaterialAlertDialogBuilder dialog =
                new MaterialAlertDialogBuilder(this)
                        .setTitle("Configuration Pending");
        dialog.setMessage("The app is not yet configured to download videos "
                + "from this platform.\n\n"
                + "Please contact the app administrator.");
        dialog.setPositiveButton("OK", null);
        dialog.show();
    }

    private void onBestQualityClicked(BottomSheetDialog sheet, View v) {
        sheet.dismiss();
        startDownload(currentVideoUrl, "Best");
    }

    private void on720ButtonClicked(BottomSheetDialog sheet, View v) {
        sheet.dismiss();
        startDownload(currentVideoUrl, "720p");
    }

    private void on360ButtonClicked(BottomSheetDialog sheet, View v) {
        sheet.dismiss();
        startDownload(currentVideoUrl, "360p");
    }

    /**
     * Dismisses the sheet and starts nothing; no download intent is sent for audio.
     */
    private void onAudioClicked(BottomSheetDialog sheet, View v) {
        sheet.dismiss();
        Toast.makeText(this,
                "Audio download coming soon!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Item ids 1 and 2 are the values onOverflowItemClicked switches on, and the order argument
     * puts Privacy Policy before About.
     */
    private void showOverflowMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenu().add(0, 1, 0, "Privacy Policy");
        menu.getMenu().add(0, 2, 1, "About");
        menu.setOnMenuItemClickListener(item -> onOverflowItemClicked(item));
        menu.show();
    }

    /**
     * Returns true for the two handled ids; any other id returns false and is left unhandled.
     */
    private boolean onOverflowItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                return true;
            case 2:
                showAboutBottomSheet();
                return true;
        }
        return false;
    }

    private void onHistoryClicked(View v) {
        startActivity(new Intent(this, DownloadHistoryActivity.class));
    }

    /**
     * setText with an empty string fires the watcher, which cancels any pending auto-fetch and
     * hides the badge; hideResultCard then clears the card and the download URL.
     */
    private void onClearClicked(View v) {
        binding.etVideoUrl.setText("");
        hideResultCard();
        updatePlatformBadge("");
    }

    /**
     * Pastes the first clip item as trimmed text, without validation, and moves the cursor to the
     * end. The watcher then adds the badge and, if the text passes isValidUrl, schedules the
     * debounced fetch. Unlike the startup auto-fill, this replaces any text already in the field.
     */
    private void pasteFromClipboard() {
        ClipboardManager cm = (ClipboardManager)
                getSystemService(CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip()
                || cm.getPrimaryClip() == null) return;
        ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
        if (item == null || item.getText() == null) return;
        String text = item.getText().toString().trim();
        binding.etVideoUrl.setText(text);
        binding.etVideoUrl.setSelection(text.length());
        Toast.makeText(this, "Pasted", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the preview screen with the resolved stream URL rather than the page link the user
     * entered; with no result loaded it does nothing.
     */
    private void openPreview() {
        if (currentVideoUrl == null) return;
        Intent i = new Intent(this, VideoPreviewActivity.class);
        i.putExtra("stream_url", currentVideoUrl);
        i.putExtra("title", currentTitle);
        i.putExtra("thumbnail", currentThumbnail);
        startActivity(i);
    }

    /**
     * API 33 and up ask for READ_MEDIA_VIDEO and POST_NOTIFICATIONS; older releases ask for
     * WRITE_EXTERNAL_STORAGE. A result other than PERMISSION_GRANTED counts as not held.
     * Nothing is requested when all are held.
     */
    private void requestPermissions() {
        ArrayList<String> needed = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_VIDEO")
                    != PackageManager.PERMISSION_GRANTED) needed.add("android.permission.READ_MEDIA_VIDEO");
            if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS")
                    != PackageManager.PERMISSION_GRANTED) needed.add("android.permission.POST_NOTIFICATIONS");
        } else {
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED)
                needed.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (!needed.isEmpty())
            ActivityCompat.requestPermissions(this,
                    needed.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    /**
     * Only logs each denied permission; the screen keeps working and nothing is requested again
     * here.
     */
    @Override
    public void onRequestPermissionsResult(
            int code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        if (code == PERMISSION_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++)
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    Log.w(TAG, "Permission denied: " + permissions[i]);
        }
    }

    /**
     * Listens for the three download actions, where missing extras read as 0, or as null for the
     * file path and message. The receiver is registered on LocalBroadcastManager, and onDestroy removes it
     * from there.
     */
    private void setupBroadcastReceiver() {
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Null actions are ignored, and the filter admits only the three actions below.
                // LocalBroadcastManager delivers on the main thread, so the handlers may touch
                // views directly.
                String action = intent.getAction();
                if (action == null) return;
                switch (action) {
                    case "com.cyrador.PROGRESS":
                        updateProgress(
                                intent.getIntExtra("progress", 0),
                                intent.getLongExtra("downloaded", 0),
                                intent.getLongExtra("total", 0));
                        break;
                    case "com.cyrador.COMPLETE":
                        onDownloadComplete(
                                intent.getStringExtra("file_path"));
                        break;
                    case "com.cyrador.ERROR":
                        onDownloadError(
                                intent.getStringExtra("message"));
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyrador.PROGRESS");
        filter.addAction("com.cyrador.COMPLETE");
        filter.addAction("com.cyrador.ERROR");

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(downloadReceiver, filter);
    }

    /**
     * Fills the version line from the package info, which is read twice, and falls back to fixed
     * text if the lookup throws. Each optional view is checked for null, so a layout without that
     * view simply skips it.
     */
    private void showAboutBottomSheet() {
        LayoutInflater inf = LayoutInflater.from(this);
        View view = inf.inflate(R.layout.bottom_sheet_about, null);
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        sheet.setContentView(view);
        TextView tvVersion = view.findViewById(R.id.tvVersion);
        if (tvVersion != null) {
            try {
                tvVersion.setText("Version "
                        + getPackageManager()
                        .getPackageInfo(getPackageName(), 0).versionName
                        + " ("
                        + getPackageManager()
                        .getPackageInfo(getPackageName(), 0).versionCode
                        + ")");
            } catch (Exception e) {
                tvVersion.setText("Version 1.0.0");
            }
        }
        TextView tvBuild = view.findViewById(R.id.tvBuildInfo);
        if (tvBuild != null) tvBuild.setText("Stable Release");
        View btnPrivacy = view.findViewById(R.id.btnPrivacyPolicy);
        if (btnPrivacy != null)
            btnPrivacy.setOnClickListener(v -> onPrivacyPolicyClicked(sheet, v));
        View btnRate = view.findViewById(R.id.btnRateApp);
        if (btnRate != null)
            btnRate.setOnClickListener(v -> onRateAppClicked(sheet, v));
        View rowContact = view.findViewById(R.id.rowContact);
        if (rowContact != null)
            rowContact.setOnClickListener(v -> onContactClicked(v));
        sheet.show();
    }

    private void onPrivacyPolicyClicked(BottomSheetDialog sheet, View v) {
        sheet.dismiss();
        startActivity(new Intent(this,
                PrivacyPolicyActivity.class));
    }

    /**
     * The market scheme opens a store app when one is installed. If no activity handles it,
     * startActivity throws and the web store page opens instead; both use this package's name as
     * the id.
     */
    private void onRateAppClicked(BottomSheetDialog sheet, View v) {
        sheet.dismiss();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="
                            + getPackageName())));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/"
                            + "details?id=" + getPackageName())));
        }
    }

    /**
     * Opens a chooser over mail apps with the subject prefilled and the recipient fixed in the
     * mailto URI.
     */
    private void onContactClicked(View v) {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:support@mail.example"));
        intent.putExtra("android.intent.extra.SUBJECT",
                "VideoSaver Pro — Support Request");
        startActivity(Intent.createChooser(intent, "Send Email"));
    }

    /**
     * The status is not inspected; the Firestore read starts whatever the adapters report.
     */
    private void onMobileAdsInitialized(InitializationStatus status) {
        loadAdConfigFromFirestore();
    }

    /**
     * Reads the config document once per activity creation; success applies it, and failure turns
     * ads off.
     */
    private void loadAdConfigFromFirestore() {
        FirebaseFirestore.getInstance()
                .collection(FIRESTORE_AD_COLLECTION)
                .document(FIRESTORE_AD_DOCUMENT)
                .get()
                .addOnSuccessListener(this::applyAdConfig)
                .addOnFailureListener(this::onAdConfigError);
    }

    /**
     * Applies one config document. A missing document, or app_enabled set to false, turns ads off
     * and loads nothing. Unit ids replace the current ones only when non-empty. For example, a
     * document holding only app_enabled true loads all four formats with their existing ids;
     * adding banner_ad_enabled false still loads the other three.
     */
    private void applyAdConfig(DocumentSnapshot doc) {
        if (!doc.exists()) {
            adsEnabled = false;
            Log.w(TAG,
                    "Firestore doc not found at " + FIRESTORE_AD_COLLECTION
                            + "/" + FIRESTORE_AD_DOCUMENT);
            return;
        }

        String bannerId       = doc.getString("banner_ad_unit_id");
        String interstitialId = doc.getString("interstitial_ad_unit_id");
        String nativeId       = doc.getString("native_ad_unit_id");
        String rewardedId     = doc.getString("rewarded_ad_unit_id");

        // An empty or absent string keeps the id already set, which on the first load is the
        // default declared above.
        if (!TextUtils.isEmpty(bannerId))       adBannerId       = bannerId;
        if (!TextUtils.isEmpty(interstitialId)) adInterstitialId = interstitialId;
        if (!TextUtils.isEmpty(nativeId))       adNativeId       = nativeId;
        if (!TextUtils.isEmpty(rewardedId))     adRewardedId     = rewardedId;

        Boolean appEnabled       = doc.getBoolean("app_enabled");
        Boolean bannerEnabled    = doc.getBoolean("banner_ad_enabled");
        Boolean intEnabled       = doc.getBoolean("interstitial_ad_enabled");
        Boolean nativeEnabled    = doc.getBoolean("native_ad_enabled");
        Boolean rewardedEnabled  = doc.getBoolean("rewarded_ad_enabled");
        // A missing app_enabled counts as enabled; only an explicit false turns ads off.
        boolean globalEnabled =
                (appEnabled == null || appEnabled);
        adsEnabled = globalEnabled;

        if (!adsEnabled) {
            return;
        }

        // Each format flag counts as on when absent; only an explicit false skips that format's
        // load.
        if (bannerEnabled == null || bannerEnabled) loadBannerAd();
        if (intEnabled    == null || intEnabled)    loadInterstitialAd();
        if (nativeEnabled == null || nativeEnabled) loadNativeAd();
        if (rewardedEnabled == null || rewardedEnabled) loadRewardedAd();
    }

    private void onAdConfigError(Exception e) {
        // A failed read leaves every ad unloaded and keeps the interstitial gate closed.
        adsEnabled = false;
        Log.e(TAG, "Firestore config load failed: " + e.getMessage());
    }

    /**
     * Creates a fresh banner on each call and empties the container first, so banners never stack.
     * The container becomes visible when an ad loads and gone when loading fails, so an empty slot
     * takes no space.
     */
    private void loadBannerAd() {
        LinearLayout container = binding.adBannerContainer;
        if (container == null) return;

        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(adBannerId);
        bannerAdView.setAdSize(AdSize.BANNER);

        container.removeAllViews();
        container.addView(bannerAdView);

        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                container.setVisibility(View.GONE);
                Log.e(TAG, "Banner ad failed: " + error.getMessage());
            }
        });
        bannerAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * On success, installs a dismissal callback that clears the ad and loads the next one, so an
     * interstitial is kept ready after each showing. A failed load leaves the field null, and no
     * retry is scheduled here.
     */
    private void loadInterstitialAd() {
        InterstitialAd.load(this, adInterstitialId,
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        interstitialAd = null;
                                        loadInterstitialAd();
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        interstitialAd = null;
                        Log.e(TAG, "Interstitial ad failed: " + error.getMessage());
                    }
                });
    }

    /**
     * Shows the interstitial and posts the callback 600 ms later on a new main-looper handler,
     * independent of when the ad is dismissed. Without a ready ad, or with ads off, the callback
     * runs at once.
     */
    private void showInterstitialThenRun(Runnable callback) {
        if (interstitialAd != null && adsEnabled) {
            interstitialAd.show(this);
            new Handler(Looper.getMainLooper())
                    .postDelayed(callback, 600);
        } else {
            callback.run();
        }
    }

    /**
     * Requests one native ad with the AdChoices marker in the top-right corner; success goes to
     * applyNativeAd, and failure hides the native ad card.
     */
    private void loadNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(this, adNativeId)
                .forNativeAd(this::applyNativeAd)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.e(TAG, "Native ad failed: " + error.getMessage());
                        if (binding.cardNativeAd != null)
                            binding.cardNativeAd.setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(
                                NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * An ad that arrives after the activity is destroyed is destroyed at once and never shown.
     * Otherwise the previous ad is destroyed before it is replaced, so only one native ad is held
     * at a time.
     */
    private void applyNativeAd(NativeAd nativeAd) {
        if (isDestroyed()) { nativeAd.destroy(); return; }
        if (currentNativeAd != null) currentNativeAd.destroy();
        currentNativeAd = nativeAd;
        populateNativeAdView(nativeAd);
    }

    /**
     * Each asset is written and registered with the NativeAdView before setNativeAd, which ties
     * the ad to those views. A missing body or call-to-action makes that view invisible but keeps
     * its space, while a missing icon removes the icon view from the layout. The card appears only
     * after all of this is done.
     */
    private void populateNativeAdView(NativeAd nativeAd) {
        NativeAdView adView = binding.nativeAdView;
        if (adView == null) return;

        TextView headline = binding.adHeadline;
        headline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headline);

        TextView body = binding.adBody;
        body.setText(nativeAd.getBody());
        body.setVisibility(
                nativeAd.getBody() != null ? View.VISIBLE : View.INVISIBLE);
        adView.setBodyView(body);

        ImageView ivIcon = binding.adIcon;
        if (nativeAd.getIcon() != null) {
            ivIcon.setImageDrawable(nativeAd.getIcon().getDrawable());
            ivIcon.setVisibility(View.VISIBLE);
        } else {
            ivIcon.setVisibility(View.GONE);
        }
        adView.setIconView(ivIcon);

        MaterialButton btnCta = binding.adCallToAction;
        btnCta.setText(nativeAd.getCallToAction());
        btnCta.setVisibility(nativeAd.getCallToAction() != null
                ? View.VISIBLE : View.INVISIBLE);
        adView.setCallToActionView(btnCta);

        adView.setNativeAd(nativeAd);
        if (binding.cardNativeAd != null) binding.cardNativeAd.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the loaded ad or clears it, and shows or hides the hint card to match, posting each
     * visibility change through runOnUiThread.
     */
    private void loadRewardedAd() {
        RewardedAd.load(this, adRewardedId,
                new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        runOnUiThread(() -> {
                            if (binding.cardRewardedHint != null)
                                binding.cardRewardedHint.setVisibility(View.VISIBLE);
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        rewardedAd = null;
                        Log.e(TAG, "Rewarded ad failed: " + error.getMessage());
                        runOnUiThread(() -> {
                            if (binding.cardRewardedHint != null)
                                binding.cardRewardedHint.setVisibility(View.GONE);
                        });
                    }
                });
    }

    private void onWatchAdClicked(View v) { showRewardedAd(); }

    /**
     * With no ad ready, shows a toast and starts a new load instead. Otherwise it shows the ad:
     * the dismissal callback clears it, hides the hint card and loads the next one, and the reward
     * listener leads to the download.
     */
    private void showRewardedAd() {
        if (rewardedAd == null) {
            Toast.makeText(this,
                    "Ad not ready, please try again.",
                    Toast.LENGTH_SHORT).show();
            loadRewardedAd();
            return;
        }
        rewardedAd.show(this, this::onRewardEarnedCallback);
        rewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        rewardedAd = null;
                        binding.cardRewardedHint.setVisibility(View.GONE);
                        loadRewardedAd();
                    }
                });
    }

    private void onRewardEarnedCallback(RewardItem item) {
        onRewardEarned();
    }

    /**
     * Shows the unlock toast and, when a result is loaded, starts a Best download of
     * currentVideoUrl; without one, only the toast appears.
     */
    private void onRewardEarned() {
        Toast.makeText(this,
                "HD Download Unlocked!", Toast.LENGTH_SHORT).show();
        if (currentVideoUrl != null)
            startDownload(currentVideoUrl, "Best");
    }

    /**
     * Uses binary units: 1,048,576 bytes and above in MB with one decimal, 1024 and above in whole
     * KB, and anything smaller in bytes. For example, 3,145,728 gives 3.0 MB, 2048 gives 2 KB and
     * 500 gives 500 B. String.format follows the default locale, so the decimal separator can be a
     * comma.
     */
    private String formatBytes(long bytes) {
        if (bytes >= 1_048_576)
            return String.format("%.1f MB", bytes / 1_048_576.0);
        if (bytes >= 1024)
            return String.format("%.0f KB", bytes / 1024.0);
        return bytes + " B";
    }
}
