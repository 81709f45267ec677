/*
 * Shows the download records stored by DatabaseHelper as a list, with an empty-state panel when
 * there are none. onCreate checks each required view, builds the binding, wires the buttons and
 * attaches a HistoryAdapter that reports play and delete taps back to this activity. loadHistory
 * is the one refresh path: it runs on create, on every resume, and after clear-all or a single
 * delete, so the list, count label and bottom bar follow the database after each change. Deleting
 * one item removes its file from storage and then its record, while clearing all removes only the
 * records.
 */
package com.cyrador.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.cyrador.R;
import com.cyrador.adapters.HistoryAdapter;
import com.cyrador.models.DownloadHistory;
import com.cyrador.utils.DatabaseHelper;

import java.io.File;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.cyrador.databinding.ActivityDownloadHistoryBinding;

public class DownloadHistoryActivity extends AppCompatActivity implements HistoryAdapter.OnHistoryItemClickListener {

    /**
     * Set in onCreate before setupUI, setupRecyclerView and loadHistory, all of which read views
     * through it.
     */
    private ActivityDownloadHistoryBinding binding;
    private DatabaseHelper dbHelper;
    private HistoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edge-to-edge with white status bar
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(android.graphics.Color.WHITE);
        // Dark status bar icons, through the insets controller that fits the API level
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(true);

        // The root is cast to CoordinatorLayout further down, so the layout's top element must be
        // one or the cast throws ClassCastException.
        View root = getLayoutInflater().inflate(R.layout.activity_download_history, null, false);
        // missingId is moved forward before each lookup, so when a lookup returns null it still
        // names that view; for example, if btnClearAll is absent, the chain falls through holding
        // R.id.btnClearAll.
        int missingId = R.id.bottomBar;
        LinearLayout bottomBar = ViewBindings.findChildViewById(root, R.id.bottomBar);
        if (bottomBar != null) {
            missingId = R.id.btnBack;
            ImageButton btnBack = ViewBindings.findChildViewById(root, R.id.btnBack);
            if (btnBack != null) {
                missingId = R.id.btnClearAll;
                MaterialButton btnClearAll = ViewBindings.findChildViewById(root, R.id.btnClearAll);
                if (btnClearAll != null) {
                    missingId = R.id.btnGoDownload;
                    MaterialButton btnGoDownload = ViewBindings.findChildViewById(root, R.id.btnGoDownload);
                    if (btnGoDownload != null) {
                        missingId = R.id.emptyState;
                        LinearLayout emptyState = ViewBindings.findChildViewById(root, R.id.emptyState);
                        if (emptyState != null) {
                            missingId = R.id.mainScrollView;
                            // mainScrollView is only checked for presence and is not kept in the
                            // binding.
                            if (ViewBindings.findChildViewById(root, R.id.mainScrollView) != null) {
                                missingId = R.id.rvHistory;
                                RecyclerView rvHistory = ViewBindings.findChildViewById(root, R.id.rvHistory);
                                if (rvHistory != null) {
                                    missingId = R.id.tvTotalDownloads;
                                    TextView tvTotalDownloads = ViewBindings.findChildViewById(root, R.id.tvTotalDownloads);
                                    if (tvTotalDownloads != null) {
                                        CoordinatorLayout rootLayout = (CoordinatorLayout) root;
                                        binding = new ActivityDownloadHistoryBinding(rootLayout, bottomBar, btnBack,
                                                btnClearAll, btnGoDownload, emptyState, rvHistory, tvTotalDownloads);
                                        setContentView(rootLayout);

                                        // toolbar hya na, default ActionBar ta hide korbo
                                        if (getSupportActionBar() != null) {
                                            getSupportActionBar().hide();
                                        }

                                        // Created after setContentView but before loadHistory,
                                        // which queries it straight away.
                                        dbHelper = new DatabaseHelper(this);

                                        setupUI();
                                        setupRecyclerView();
                                        loadHistory();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the numeric id into
        // its resource name for the message.
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    private void setupUI() {
        // The back button behaves the same as the system back action.
        binding.btnBack.setOnClickListener(v -> onBackPressed());

        binding.btnClearAll.setOnClickListener(v -> showClearConfirmation());

        // Closes this screen and returns to whichever activity started it.
        binding.btnGoDownload.setOnClickListener(v -> finish());
    }

    private void setupRecyclerView() {
        adapter = new HistoryAdapter(this, this);
        binding.rvHistory.setLayoutManager(new LinearLayoutManager(this));
        binding.rvHistory.setAdapter(adapter);
        // Nested scrolling is turned off so the list moves with the enclosing scroll view instead
        // of scrolling on its own.
        binding.rvHistory.setNestedScrollingEnabled(false);
    }

    private void loadHistory() {
        List<DownloadHistory> history = dbHelper.getAllDownloads();

        // With no records, only emptyState stays visible; the list, bottom bar and count label are
        // hidden.
        if (history.isEmpty()) {
            binding.emptyState.setVisibility(View.VISIBLE);
            binding.rvHistory.setVisibility(View.GONE);
            binding.bottomBar.setVisibility(View.GONE);
            binding.tvTotalDownloads.setVisibility(View.GONE);
        } else {
            binding.emptyState.setVisibility(View.GONE);
            binding.rvHistory.setVisibility(View.VISIBLE);
            binding.bottomBar.setVisibility(View.VISIBLE);
            int total = history.size();
            // Singular when there is one record: a total of 1 gives "1 video" and a total of 3
            // gives "3 videos".
            binding.tvTotalDownloads.setText(total + " video" + (total == 1 ? "" : "s"));
            binding.tvTotalDownloads.setVisibility(View.VISIBLE);
            adapter.setData(history);
        }
    }

    private void showClearConfirmation() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this).setTitle("Clear All History");
        builder.setMessage("Are you sure? Files will not be deleted from storage.");
        builder.setPositiveButton("Clear All", (d, w) -> {
            // Reloading after clearing switches the screen to the empty state.
            dbHelper.clearAll();
            loadHistory();
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    @Override
    public void onPlayClick(DownloadHistory item) {
        // Opens the preview with the item's path, title and thumbnail passed as extras.
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("file_path", item.getFilePath());
        intent.putExtra("title", item.getTitle());
        intent.putExtra("thumbnail", item.getThumbnail());
        startActivity(intent);
    }

    @Override
    public void onDeleteClick(DownloadHistory item) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this).setTitle("Delete Video");
        builder.setMessage("Remove from history? The video file will also be deleted.");
        builder.setPositiveButton("Delete", (d, w) -> {
            // The file is removed before the record, and the record is deleted whatever happens to
            // the file, because deleteVideoFile returns nothing.
            deleteVideoFile(item.getFilePath());
            dbHelper.deleteDownload(item.getId());
            loadHistory();
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    // Actual file bhi delete korbe filePath theke
    private void deleteVideoFile(String filePath) {
        // With no path there is nothing to remove from storage, but the caller still deletes the
        // record.
        if (filePath == null || filePath.isEmpty()) return;

        // Content URIs are deleted through the ContentResolver, and any exception is swallowed so
        // the record deletion still goes ahead; every other string is treated as a file-system
        // path.
        if (filePath.startsWith("content://")) {
            try {
                getContentResolver().delete(Uri.parse(filePath), null, null);
            } catch (Exception ignored) {
            }
        } else {
            File file = new File(filePath);
            // A file that is already gone is skipped, and the result of delete is ignored.
            if (file.exists()) file.delete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume picks up changes made while another screen was in front; on first
        // start this runs right after the load in onCreate.
        loadHistory();
    }
}
