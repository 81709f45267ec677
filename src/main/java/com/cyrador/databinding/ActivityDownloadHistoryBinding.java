package com.cyrador.databinding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

/**
 * View binding of activity_download_history.xml, written by hand: the Android Gradle plugin that
 * generates these classes is not part of this build. The activity looks the views up and passes them in.
 */
public final class ActivityDownloadHistoryBinding {
    public final CoordinatorLayout root;
    public final LinearLayout bottomBar;
    public final ImageButton btnBack;
    public final MaterialButton btnClearAll;
    public final MaterialButton btnGoDownload;
    public final LinearLayout emptyState;
    public final RecyclerView rvHistory;
    public final TextView tvTotalDownloads;

    public ActivityDownloadHistoryBinding(CoordinatorLayout root, LinearLayout bottomBar,
            ImageButton btnBack, MaterialButton btnClearAll, MaterialButton btnGoDownload,
            LinearLayout emptyState, RecyclerView rvHistory, TextView tvTotalDownloads) {
        this.root = root;
        this.bottomBar = bottomBar;
        this.btnBack = btnBack;
        this.btnClearAll = btnClearAll;
        this.btnGoDownload = btnGoDownload;
        this.emptyState = emptyState;
        this.rvHistory = rvHistory;
        this.tvTotalDownloads = tvTotalDownloads;
    }
}
