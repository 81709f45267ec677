package com.cyrador.databinding;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * View binding of activity_main.xml, written by hand: the Android Gradle plugin that generates
 * these classes is not part of this build. The activity looks the views up and passes them in.
 */
public final class ActivityMainBinding {
    public final CoordinatorLayout root;
    public final LinearLayout adBannerContainer;
    public final TextView adBody;
    public final MaterialButton adCallToAction;
    public final TextView adHeadline;
    public final ImageView adIcon;
    public final MaterialButton btnClear;
    public final MaterialButton btnDownload;
    public final MaterialButton btnFetch;
    public final ImageButton btnMenu;
    public final MaterialButton btnPaste;
    public final MaterialButton btnWatchAd;
    public final CardView cardNativeAd;
    public final CardView cardRewardedHint;
    public final CardView cardVideoInfo;
    public final TextInputEditText etVideoUrl;
    public final FloatingActionButton fabHistory;
    public final ImageView ivThumbnail;
    public final LinearLayout loadingLayout;
    public final NativeAdView nativeAdView;
    public final TextInputLayout tilVideoUrl;
    public final TextView tvDuration;
    public final TextView tvFormatsAvailable;
    public final TextView tvPlatformBadge;
    public final TextView tvPlatformChip;
    public final TextView tvPreviewLink;
    public final TextView tvUploader;
    public final TextView tvVideoTitle;

    public ActivityMainBinding(CoordinatorLayout root, LinearLayout adBannerContainer,
            TextView adBody, MaterialButton adCallToAction, TextView adHeadline, ImageView adIcon,
            MaterialButton btnClear, MaterialButton btnDownload, MaterialButton btnFetch,
            ImageButton btnMenu, MaterialButton btnPaste, MaterialButton btnWatchAd,
            CardView cardNativeAd, CardView cardRewardedHint, CardView cardVideoInfo,
            TextInputEditText etVideoUrl, FloatingActionButton fabHistory, ImageView ivThumbnail,
            LinearLayout loadingLayout, NativeAdView nativeAdView, TextInputLayout tilVideoUrl,
            TextView tvDuration, TextView tvFormatsAvailable, TextView tvPlatformBadge,
            TextView tvPlatformChip, TextView tvPreviewLink, TextView tvUploader,
            TextView tvVideoTitle) {
        this.root = root;
        this.adBannerContainer = adBannerContainer;
        this.adBody = adBody;
        this.adCallToAction = adCallToAction;
        this.adHeadline = adHeadline;
        this.adIcon = adIcon;
        this.btnClear = btnClear;
        this.btnDownload = btnDownload;
        this.btnFetch = btnFetch;
        this.btnMenu = btnMenu;
        this.btnPaste = btnPaste;
        this.btnWatchAd = btnWatchAd;
        this.cardNativeAd = cardNativeAd;
        this.cardRewardedHint = cardRewardedHint;
        this.cardVideoInfo = cardVideoInfo;
        this.etVideoUrl = etVideoUrl;
        this.fabHistory = fabHistory;
        this.ivThumbnail = ivThumbnail;
        this.loadingLayout = loadingLayout;
        this.nativeAdView = nativeAdView;
        this.tilVideoUrl = tilVideoUrl;
        this.tvDuration = tvDuration;
        this.tvFormatsAvailable = tvFormatsAvailable;
        this.tvPlatformBadge = tvPlatformBadge;
        this.tvPlatformChip = tvPlatformChip;
        this.tvPreviewLink = tvPreviewLink;
        this.tvUploader = tvUploader;
        this.tvVideoTitle = tvVideoTitle;
    }
}
