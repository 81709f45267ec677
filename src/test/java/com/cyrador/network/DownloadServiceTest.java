package com.cyrador.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyrador.AppTestCase;
import com.cyrador.TestMediaStore;
import com.cyrador.models.DownloadHistory;
import com.cyrador.utils.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

public class DownloadServiceTest extends AppTestCase {

    private final MockWebServer server = new MockWebServer();
    private final List<Intent> broadcasts = new ArrayList<>();
    private TestMediaStore media;

    @Before
    public void setUp() throws Exception {
        server.start();
        media = TestMediaStore.register();
        IntentFilter filter = new IntentFilter(DownloadService.ACTION_PROGRESS);
        filter.addAction(DownloadService.ACTION_COMPLETE);
        filter.addAction(DownloadService.ACTION_ERROR);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        broadcasts.add(intent);
                    }
                }, filter);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Intent download() {
        Intent intent = new Intent(DownloadService.ACTION_DOWNLOAD)
                .putExtra("download_url", server.url("/v.mp4").toString())
                .putExtra("video_title", "Cat: robot vacuum!")
                .putExtra("video_uploader", "someone")
                .putExtra("video_quality", "720p")
                .putExtra("original_url", "https://x.com/someone/status/1");
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        idleUntil("download end", () -> !broadcasts.isEmpty() && !DownloadService.ACTION_PROGRESS
                .equals(broadcasts.get(broadcasts.size() - 1).getAction()));
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void downloadSavesToMoviesCyraDorRecordsHistoryAndReportsProgress() throws Exception {
        byte[] video = new byte[200_000];
        for (int i = 0; i < video.length; i++) video[i] = (byte) (i * 31);
        server.enqueue(new MockResponse().setBody(new Buffer().write(video)));

        Intent complete = download();

        assertEquals(complete.getStringExtra("message"), DownloadService.ACTION_COMPLETE, complete.getAction());
        String path = complete.getStringExtra("file_path");
        assertTrue(path.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));
        Intent first = broadcasts.get(0);
        Intent last = broadcasts.get(broadcasts.size() - 2);
        assertEquals(DownloadService.ACTION_PROGRESS, first.getAction());
        assertTrue(first.getIntExtra("progress", -1) < 100);
        assertEquals(100, last.getIntExtra("progress", 0));
        assertEquals(video.length, last.getLongExtra("downloaded", 0));
        assertEquals(video.length, last.getLongExtra("total", 0));

        List<DownloadHistory> rows =
                new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllDownloads();
        assertEquals(1, rows.size());
        DownloadHistory row = rows.get(0);
        assertEquals(path, row.getFilePath());
        assertEquals(video.length, row.getFileSize());
        assertEquals("Cat: robot vacuum!", row.getTitle());
        assertEquals("720p", row.getQuality());
        assertEquals("https://x.com/someone/status/1", row.getOriginalUrl());

        android.content.ContentValues saved = media.rows.get(1L);
        assertEquals("Movies/CyraDor", saved.getAsString(MediaStore.Video.Media.RELATIVE_PATH));
        assertEquals(0, (int) saved.getAsInteger(MediaStore.Video.Media.IS_PENDING));
        assertTrue(saved.getAsString(MediaStore.Video.Media.DISPLAY_NAME)
                .matches("Cat robot vacuum_\\d+\\.mp4"));
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(Uri.parse(path))) {
            assertArrayEquals(video, in.readAllBytes());
        }
    }

    @Test
    public void serverErrorReportsErrorAndRecordsNothing() {
        server.enqueue(new MockResponse().setResponseCode(500));

        Intent error = download();

        assertEquals(DownloadService.ACTION_ERROR, error.getAction());
        assertEquals("Server returned HTTP 500", error.getStringExtra("message"));
        assertTrue(new DatabaseHelper(RuntimeEnvironment.getApplication())
                .getAllDownloads().isEmpty());
        assertTrue(media.rows.isEmpty());
    }
}
