/*
 * Takes a fetched video through the quality sheet, the download service and the history screen,
 * all against a local MockWebServer. setUp points the TikTok client at the server. The server's
 * dispatcher answers any "/api/" path with video details whose play link leads back to the same
 * server, and every other path with 150,000 zero bytes under the status held in videoStatus. A
 * test calls fetchedVideo first, then qualitySheet, then runService, which starts the service
 * inside the test. tearDown restores the default base URL so later tests don't call a stopped
 * server.
 */
package com.cyrador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrador.AppTestCase;
import com.cyrador.R;
import com.cyrador.TestMediaStore;
import com.cyrador.network.DownloadService;
import com.cyrador.network.TikTokApiClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Choosing a quality for a fetched video, the download service's reports and the history. */
public class DownloadFlowTest extends AppTestCase {

    private static final String LINK = "https://www.tiktok.com/@chef.lina/video/7301";
    private final MockWebServer server = new MockWebServer();
    /**
     * Volatile because the dispatcher reads this on the server's thread while a test writes it on
     * the main thread; a test sets 404 before a download so the file fetch fails.
     */
    private volatile int videoStatus = 200;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/api/")) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"title\":"
                            + "\"Garlic noodles\",\"play\":\"" + server.url("/v.mp4") + "\"}}");
                }
                return new MockResponse().setResponseCode(videoStatus)
                        .setBody(new Buffer().write(new byte[150_000]));
            }
        });
        server.start();
        TikTokApiClient.setBaseUrl(server.url("/").toString());
        TestMediaStore.register();
    }

    @After
    public void tearDown() throws Exception {
        TikTokApiClient.setBaseUrl(TikTokApiClient.DEFAULT_BASE_URL);
        server.shutdown();
    }

    private static MainActivity fetchedVideo() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Typing the link fetches it after the debounce, with no later fetch left pending.
        ((TextView) activity.findViewById(R.id.etVideoUrl)).setText(LINK);
        // Advancing the main looper 800 ms lets the debounced fetch fire; idleUntil then waits for
        // the reply, which arrives off the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        idleUntil("download button", () -> activity.findViewById(R.id.btnDownload).isEnabled());
        return activity;
    }

    private static BottomSheetDialog qualitySheet(MainActivity activity) {
        activity.findViewById(R.id.btnDownload).performClick();
        // The sheet is the latest dialog only because the click opens it before this call returns.
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    /** Plays the system's part: starts the service that the activity asked for. */
    private static Intent runService(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1; until this runs, nothing is
        // downloaded even though the activity already asked for the service.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    @Test
    public void bestDownloadShowsProgressThenCompletionAndHistoryListsTheVideo() {
        MainActivity activity = fetchedVideo();
        BottomSheetDialog sheet = qualitySheet(activity);
        sheet.findViewById(R.id.btnDownloadBest).performClick();
        // The sheet must close before the progress dialog opens, so that getLatestDialog on the
        // next line returns the progress dialog.
        assertFalse(sheet.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Garlic noodles", text(progress, R.id.tvDialogFileName));
        // Idling runs the posted work that shows the snackbar.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download started!", ((TextView) activity.findViewById(
                com.google.android.material.R.id.snackbar_text)).getText().toString());

        Intent request = runService(activity);
        assertEquals("com.cyrador.DOWNLOAD", request.getAction());
        assertEquals("Best", request.getStringExtra("video_quality"));
        assertEquals(LINK, request.getStringExtra("original_url"));
        AlertDialog done = awaitAlert("Download Complete!");
        assertEquals("Video saved to Movies/CyraDor folder.", text(done, android.R.id.message));
        assertEquals("100%", text(progress, R.id.tvDialogPercent));
        // 150,000 bytes / 1024 = 146.48, shown as "146 KB".
        assertEquals("146 KB", text(progress, R.id.tvDialogDownloaded));
        // The progress dialog closes some time after completion; 800 ms of looper time is enough
        // to pass that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(progress.isShowing());

        // The completion dialog's positive button asks for the history screen. The test then
        // builds that screen itself from the recorded intent.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        DownloadHistoryActivity screen =
                Robolectric.buildActivity(DownloadHistoryActivity.class, history).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvHistory);
        // A RecyclerView creates child rows only after measure and layout; without these calls,
        // getChildAt(0) finds no row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("1 video", ((TextView) screen.findViewById(R.id.tvTotalDownloads)).getText());
        assertEquals("✓ File exists", ((TextView) list.getChildAt(0)
                .findViewById(R.id.tvFileExists)).getText().toString());
        assertEquals("Garlic noodles", ((TextView) list.getChildAt(0)
                .findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void audioOnlyShowsToastAndFailedDownloadShowsError() {
        MainActivity activity = fetchedVideo();
        qualitySheet(activity).findViewById(R.id.btnDownloadAudio).performClick();
        // Audio only shows a toast and never starts the service, which the null check below
        // confirms.
        assertEquals("Audio download coming soon!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());

        // Set before the 360p click so that the service's request for the file gets a 404.
        videoStatus = 404;
        qualitySheet(activity).findViewById(R.id.btnDownload360).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("360p", runService(activity).getStringExtra("video_quality"));
        assertEquals("Download failed: Server returned HTTP 404",
                text(awaitAlert("Error"), android.R.id.message));
        // After the failure the progress dialog is gone and the download button is enabled again,
        // so the user can retry.
        assertFalse(progress.isShowing());
        assertTrue(activity.findViewById(R.id.btnDownload).isEnabled());
    }
}
