/*
 * Checks how the main screen fetches a link's details from three backends, all played by one
 * MockWebServer. The dispatcher looks up replies by encoded path, and every unregistered path gets
 * a 404, so each test registers only the endpoints it expects. startServer points the TikTok and
 * RapidAPI clients at the server, and loadConfig points the app's own server there too. stopServer
 * resets both clients. fetch types a link and runs the debounce, and awaitCard waits for the info
 * card.
 */
package com.cyrador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyrador.AppTestCase;
import com.cyrador.R;
import com.cyrador.network.RapidApiClient;
import com.cyrador.network.TikTokApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** Fetching a link's details through TikWM, the app's own server and RapidAPI. */
public class FetchTest extends AppTestCase {

    private final MockWebServer server = new MockWebServer();
    /** Replies by request path, without the query. */
    private final Map<String, MockResponse> replies = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // encodedPath drops the query, so a request such as "/api/?url=…&hd=1" matches the
                // "/api/" key.
                MockResponse reply = replies.get(request.getRequestUrl().encodedPath());
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        TikTokApiClient.setBaseUrl(base());
        RapidApiClient.setBaseUrl(base());
    }

    @After
    public void stopServer() throws Exception {
        TikTokApiClient.setBaseUrl(TikTokApiClient.DEFAULT_BASE_URL);
        RapidApiClient.setBaseUrl(RapidApiClient.DEFAULT_BASE_URL);
        server.shutdown();
    }

    private String base() {
        // Ends with a slash, so file URLs are built as base() plus a bare name.
        return server.url("/").toString();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** Types the link; the debounced auto-fetch runs it, leaving no later fetch pending. */
    private static MainActivity fetch(String link) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((TextView) activity.findViewById(R.id.etVideoUrl)).setText(link);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return activity;
    }

    private static void awaitCard(MainActivity activity) {
        idleUntil("video card", () ->
                activity.findViewById(R.id.cardVideoInfo).getVisibility() == View.VISIBLE);
    }

    private static String shown(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sharedTikTokLinkFillsCardFromTikWmAndThumbnailOpensPreview() throws Exception {
        // The one-second body delay keeps the fetch in flight through the 800 ms idle below;
        // awaitCard then waits for it to finish.
        replies.put("/api/", json("{\"code\":0,\"msg\":\"success\",\"data\":{"
                + "\"title\":\"Five-minute garlic noodles\",\"cover\":\"" + base() + "c.png\","
                + "\"duration\":125,\"play\":\"" + base() + "sd.mp4\",\"hdplay\":\"" + base()
                + "hd.mp4\",\"author\":{\"unique_id\":\"chef.lina\",\"nickname\":\"Lina\"}}}")
                .setBodyDelay(1, TimeUnit.SECONDS));
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(
                Intent.EXTRA_TEXT, "Look https://www.tiktok.com/@chef.lina/video/7301 wow");
        // The activity takes the link out of the shared EXTRA_TEXT; the field assertion below
        // shows the words around it are dropped.
        MainActivity activity =
                Robolectric.buildActivity(MainActivity.class, share).setup().get();
        // The shared link is fetched at once; that fetch cancels the debounce that filling the
        // field schedules.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        awaitCard(activity);
        assertEquals("https://www.tiktok.com/@chef.lina/video/7301", shown(activity, R.id.etVideoUrl));
        assertEquals("Five-minute garlic noodles", shown(activity, R.id.tvVideoTitle));
        assertEquals("@chef.lina", shown(activity, R.id.tvUploader));
        assertEquals("TikTok", shown(activity, R.id.tvPlatformChip));
        // 125 seconds = 2 minutes 5 seconds, shown as "2:05".
        assertEquals("2:05", shown(activity, R.id.tvDuration));
        assertTrue(activity.findViewById(R.id.btnDownload).isEnabled());
        RecordedRequest request = server.takeRequest();
        assertEquals("https://www.tiktok.com/@chef.lina/video/7301",
                request.getRequestUrl().queryParameter("url"));
        // hd=1 asks for the HD stream, and the preview below opens the hdplay URL rather than
        // play.
        assertEquals("1", request.getRequestUrl().queryParameter("hd"));

        activity.findViewById(R.id.ivThumbnail).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(base() + "hd.mp4", preview.getStringExtra("stream_url"));
        assertEquals("Five-minute garlic noodles", preview.getStringExtra("title"));
    }

    @Test
    public void youTubeLinkGoesToCustomServerWithDefaultQuality() throws Exception {
        // The base URL is padded with spaces; the request still reaching "/download" shows it is
        // trimmed before use.
        loadConfig("{\"api_base_url\": \" " + base() + " \", \"rapid_api_key\": \"key-1\"}");
        replies.put("/download", json("{\"status\":\"success\",\"download_url\":\"" + base()
                + "v.mp4\",\"video_info\":{\"title\":\"Fixing a squeaky bike brake\","
                + "\"uploader\":\"Riverside Cycles\"}}"));
        MainActivity activity = fetch("https://www.youtube.com/watch?v=aBcD1234xyz&fbclid=xyz");

        awaitCard(activity);
        assertEquals("Fixing a squeaky bike brake", shown(activity, R.id.tvVideoTitle));
        assertEquals("Riverside Cycles", shown(activity, R.id.tvUploader));
        // The reply has no duration, so a dash is shown.
        assertEquals("–", shown(activity, R.id.tvDuration));
        RecordedRequest request = server.takeRequest();
        assertEquals("/download", request.getPath());
        // The fbclid parameter is stripped from the link, and "best" is sent when no quality has
        // been picked.
        assertEquals("{\"url\":\"https://www.youtube.com/watch?v=aBcD1234xyz\",\"quality\":\"best\"}",
                request.getBody().readUtf8());
    }

    @Test
    public void customServerFailureFallsBackToRapidApi() throws Exception {
        loadConfig("{\"api_base_url\": \"" + base() + "\", \"rapid_api_key\": \"key-1\"}");
        // A 502 from the app's own server makes the fetch fall back to RapidAPI, since a key is
        // configured.
        replies.put("/download", new MockResponse().setResponseCode(502));
        // The audio entry comes first, but the preview link below opens the mp4 one, so audio
        // entries are passed over.
        replies.put("/smvd/get/all", json("{\"status\":true,\"title\":\"Harbour timelapse\","
                + "\"medias\":[{\"extension\":\"audio\",\"url\":\"" + base() + "a.m4a\"},"
                + "{\"extension\":\"mp4\",\"url\":\"" + base() + "v.mp4\"}]}"));
        String link = "https://www.facebook.com/watch/?v=1234567890&fbclid=abc";
        MainActivity activity = fetch(link);

        awaitCard(activity);
        assertEquals("Harbour timelapse", shown(activity, R.id.tvVideoTitle));
        // The RapidAPI reply has no uploader, so the platform name fills that field.
        assertEquals("Facebook", shown(activity, R.id.tvUploader));
        // Discards the failed request to the app's own server; the second request is the RapidAPI
        // one.
        server.takeRequest();
        RecordedRequest rapid = server.takeRequest();
        // Unlike the request to the app's own server, RapidAPI gets the link unchanged, fbclid
        // included.
        assertEquals(link, rapid.getRequestUrl().queryParameter("url"));
        assertEquals("key-1", rapid.getHeader("x-rapidapi-key"));
        assertEquals("social-media-video-downloader.p.rapidapi.com",
                rapid.getHeader("x-rapidapi-host"));
        activity.findViewById(R.id.tvPreviewLink).performClick();
        assertEquals(base() + "v.mp4",
                shadowOf(activity).getNextStartedActivity().getStringExtra("stream_url"));
    }

    @Test
    public void withNeitherServerNorKeyConfigurationPendingShows() throws Exception {
        // An empty server URL and a key equal to the placeholder both count as not configured, so
        // no request is made at all.
        loadConfig("{\"api_base_url\": \"\", \"rapid_api_key\": \"YOUR_RAPIDAPI_KEY_HERE\"}");
        MainActivity activity = fetch("https://www.instagram.com/reel/Cx1AbCdEfGh/");

        AlertDialog dialog = awaitAlert("Configuration Pending");
        assertTrue(text(dialog, android.R.id.message).startsWith("The app is not yet configured"));
        // The loading view is hidden and the fetch button re-enabled, so the user can try again.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
        assertTrue(activity.findViewById(R.id.btnFetch).isEnabled());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void serverAndNetworkErrorsShowErrorDialog() throws Exception {
        // With no key, the error from the app's own server is shown directly rather than falling
        // back.
        loadConfig("{\"api_base_url\": \"" + base() + "\"}");
        replies.put("/download", json(
                "{\"status\":\"error\",\"message\":\"Unsupported or unknown video link\"}"));
        fetch("https://x.com/someone/status/404");
        assertEquals("Unsupported or unknown video link",
                text(awaitAlert("Error"), android.R.id.message));
        // Closing this dialog keeps it from being taken for the error from the second fetch.
        shownAlert().dismiss();

        // The connection drops before any reply, which reaches the app as a network error; the
        // short TikTok link is still sent to the "/api/" path.
        replies.put("/api/", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        fetch("https://vm.tiktok.com/ZMabc/");
        assertTrue(text(awaitAlert("Error"), android.R.id.message).startsWith("Network error: "));
    }
}
