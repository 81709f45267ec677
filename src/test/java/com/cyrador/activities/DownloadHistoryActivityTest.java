/*
 * Checks the history screen against records written straight into the app database through
 * DatabaseHelper. add stores one download with a fixed size of 1,572,864 bytes and the given date.
 * start builds the activity and lays out its list so rows exist as children, and row and shown
 * read what a row displays. Paths from savedFile exist on disk and show as present, while a
 * made-up path shows as missing.
 */
package com.cyrador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrador.AppTestCase;
import com.cyrador.R;
import com.cyrador.adapters.HistoryAdapter;
import com.cyrador.models.DownloadHistory;
import com.cyrador.utils.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class DownloadHistoryActivityTest extends AppTestCase {

    private static File savedFile() throws Exception {
        // A real temp file, so the row's existence check passes and a delete can be seen to remove
        // it.
        return File.createTempFile("video", ".mp4");
    }

    private static void add(String title, String path, String quality, long date) {
        // 1,572,864 = 1.5 × 1,048,576, which the row shows as "1.5 MB".
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertDownload(new DownloadHistory(
                title, null, null, path, quality, 1_572_864, date, "https://youtu.be/x"));
    }

    private static DownloadHistoryActivity start() {
        DownloadHistoryActivity activity = Robolectric.setupActivity(DownloadHistoryActivity.class);
        RecyclerView list = activity.findViewById(R.id.rvHistory);
        list.measure(0, 0);
        // A 4000-pixel height is enough to lay out every row these tests add, so child index
        // matches list position.
        list.layout(0, 0, 1000, 4000);
        return activity;
    }

    private static View row(DownloadHistoryActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.rvHistory)).getChildAt(position);
    }

    private static String shown(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNewestFirstWithCountAndFileMarks() throws Exception {
        add("Older", savedFile().getPath(), "720p", 1_000);
        // Date 2000 is later than 1000, so this record is listed first; its null quality shows as
        // "N/A".
        add("Newer", "/nowhere/gone.mp4", null, 2_000);
        DownloadHistoryActivity activity = start();

        assertEquals("2 videos", shown(activity.getWindow().getDecorView(), R.id.tvTotalDownloads));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyState).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());
        View newer = row(activity, 0);
        assertEquals("Newer", shown(newer, R.id.tvTitle));
        assertEquals("✗ File missing", shown(newer, R.id.tvFileExists));
        assertEquals("N/A", shown(newer, R.id.tvQuality));
        assertEquals("Unknown", shown(newer, R.id.tvUploader));
        View older = row(activity, 1);
        assertEquals("✓ File exists", shown(older, R.id.tvFileExists));
        assertEquals(activity.getColor(R.color.colorSuccess),
                ((TextView) older.findViewById(R.id.tvFileExists)).getCurrentTextColor());
        // The stored "720p" is shown in upper case.
        assertEquals("720P", shown(older, R.id.tvQuality));
        assertEquals("1.5 MB", shown(older, R.id.tvFileSize));
    }

    @Test
    public void emptyStateGoDownloadAndBackCloseTheScreen() {
        DownloadHistoryActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyState).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvHistory).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottomBar).getVisibility());
        // Going to download just finishes this screen, returning to the one that opened it.
        activity.findViewById(R.id.btnGoDownload).performClick();
        assertTrue(activity.isFinishing());

        DownloadHistoryActivity again = start();
        again.findViewById(R.id.btnBack).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void deleteOneRemovesFileAndRowThenClearAllKeepsFiles() throws Exception {
        File first = savedFile();
        File second = savedFile();
        add("First", first.getPath(), "Best", 1_000);
        add("Second", second.getPath(), "Best", 2_000);
        DownloadHistoryActivity activity = start();

        // Row 0 is "Second" because it has the later date, so this deletes the second file.
        row(activity, 0).findViewById(R.id.btnDelete).performClick();
        confirm("Delete Video");
        assertFalse(second.exists());
        assertEquals("1 video", shown(activity.getWindow().getDecorView(), R.id.tvTotalDownloads));

        activity.findViewById(R.id.btnClearAll).performClick();
        confirm("Clear All History");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyState).getVisibility());
        assertEquals(0, new DatabaseHelper(activity).getTotalDownloads());
        // Clear all removes every record but leaves the saved files on disk.
        assertTrue(first.exists());
    }

    @Test
    public void recycledRowWithoutThumbnailShowsPlaceholder() throws Exception {
        add("No cover", savedFile().getPath(), "Best", 1_000);
        DownloadHistoryActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.rvHistory);
        HistoryAdapter.HistoryViewHolder holder =
                (HistoryAdapter.HistoryViewHolder) list.getChildViewHolder(row(activity, 0));
        ImageView thumbnail = row(activity, 0).findViewById(R.id.ivThumbnail);
        // The row last showed another download's thumbnail before it was recycled.
        thumbnail.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        ((HistoryAdapter) list.getAdapter()).onBindViewHolder(holder, 0);
        assertEquals(R.drawable.placeholder_video,
                shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playAndRowTapOpenPreviewWithTheSavedPath() throws Exception {
        String path = savedFile().getPath();
        add("Clip", path, "Best", 1_000);
        DownloadHistoryActivity activity = start();

        // Both the play button and a tap on the row open the preview with the stored file path.
        row(activity, 0).findViewById(R.id.btnPlay).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(path, play.getStringExtra("file_path"));
        assertEquals("Clip", play.getStringExtra("title"));
        row(activity, 0).performClick();
        assertEquals(path, shadowOf(activity).getNextStartedActivity().getStringExtra("file_path"));
    }
}
