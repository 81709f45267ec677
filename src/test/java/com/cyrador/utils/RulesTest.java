package com.cyrador.utils;

import static org.junit.Assert.*;

import com.cyrador.models.*;
import com.cyrador.utils.PlatformDetector.Platform;
import com.google.gson.Gson;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Locale saved;

    @Before
    public void setLocale() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    private static <T> T json(String s, Class<T> type) {
        return new Gson().fromJson(s.replace('\'', '"'), type);
    }

    @Test
    public void urlValidator() {
        assertFalse(URLValidator.isValidUrl(null));
        assertFalse(URLValidator.isValidUrl("   "));
        assertFalse(URLValidator.isValidUrl("ftp://www.tiktok.com/v/1"));
        assertTrue(URLValidator.isValidUrl("  HTTPS://VM.TIKTOK.COM/abc  "));
        assertFalse(URLValidator.isValidUrl("https://t.co/abc"));
        assertFalse(URLValidator.isValidUrl("https://example.org/video"));

        assertEquals("", URLValidator.normalizeUrl(null));
        assertEquals("https://www.facebook.com/watch?v=1",
                URLValidator.normalizeUrl("https://m.facebook.com/watch?v=1&fbclid=abc&ref=share"));
        assertEquals("https://www.facebook.com/reel/9",
                URLValidator.normalizeUrl("https://web.facebook.com/reel/9?__tn__=x"));
        assertEquals("https://fb.watch/abc/", URLValidator.normalizeUrl("https://fb.watch/abc/?"));
        assertEquals("https://www.youtube.com/watch?v=1&t=2",
                URLValidator.normalizeUrl("https://www.youtube.com/watch?fbclid=a&ref=b&v=1&t=2"));

        assertTrue(URLValidator.isValidFacebookUrl("https://FB.watch/x"));
        assertFalse(URLValidator.isValidFacebookUrl("https://instagram.com/p/1"));
        assertFalse(URLValidator.isValidFacebookUrl(null));

        assertTrue(URLValidator.isUrl("http://a"));
        assertFalse(URLValidator.isUrl("HTTPS://a.com"));
        assertFalse(URLValidator.isUrl(null));
    }

    @Test
    public void platformDetector() {
        assertEquals(Platform.UNKNOWN, PlatformDetector.detect(null));
        assertEquals(Platform.UNKNOWN, PlatformDetector.detect(""));
        assertEquals(Platform.TIKTOK, PlatformDetector.detect("HTTPS://VT.TIKTOK.COM/x"));
        assertEquals(Platform.FACEBOOK, PlatformDetector.detect("https://fb.com/v/1"));
        assertEquals(Platform.INSTAGRAM, PlatformDetector.detect("https://instagr.am/p/1"));
        assertEquals(Platform.TWITTER, PlatformDetector.detect("https://t.co/abc"));
        assertEquals(Platform.YOUTUBE, PlatformDetector.detect("https://youtu.be/abc"));
        assertEquals(Platform.UNKNOWN, PlatformDetector.detect("https://example.org/v"));
        // First match wins; the whole text is searched, not just the host.
        assertEquals(Platform.TIKTOK,
                PlatformDetector.detect("https://www.facebook.com/share?u=https://www.tiktok.com/v"));
        assertEquals(Platform.TWITTER, PlatformDetector.detect("https://www.netflix.com/title/1"));

        String[] names = {"TikTok", "Facebook", "Instagram", "Twitter/X", "YouTube", "Unknown"};
        for (Platform p : Platform.values()) {
            assertEquals(names[p.ordinal()], PlatformDetector.getName(p));
        }
        assertThrows(NullPointerException.class, () -> PlatformDetector.getName(null));

        assertTrue(PlatformDetector.isSupported("https://www.instagram.com/reel/1"));
        assertFalse(PlatformDetector.isSupported("https://example.org"));

        assertFalse(PlatformDetector.isValidUrl(null));
        assertFalse(PlatformDetector.isValidUrl("  "));
        assertFalse(PlatformDetector.isValidUrl("https://localhost"));
        assertFalse(PlatformDetector.isValidUrl("ftp://a.b"));
        assertTrue(PlatformDetector.isValidUrl(" http://a.b "));
    }

    private static String size(String filesize) {
        return json("{'filesize':" + filesize + "}", VideoFormat.class).getFormattedFilesize();
    }

    private static VideoInfo vi(String s) {
        return json(s, VideoInfo.class);
    }

    @Test
    public void formatting() {
        DownloadHistory h = new DownloadHistory();
        long[] bytes = {-5, 1536, 1572864, 1073741824L};
        String[] shown = {"-5 B", "2 KB", "1.5 MB", "1.00 GB"};
        for (int i = 0; i < bytes.length; i++) {
            h.setFileSize(bytes[i]);
            assertEquals(shown[i], h.getFormattedFileSize());
        }

        assertEquals("Unknown size", size("null"));
        assertEquals("Unknown size", size("0"));
        assertEquals("512 B", size("512"));
        assertEquals("2 KB", size("2048"));
        assertEquals("1.5 MB", size("1572864"));
        assertEquals("5.00 GB", size("5368709120"));

        assertEquals("N/A", vi("{}").getFormattedDuration());
        assertEquals("1:02:06", vi("{'duration':3725.6}").getFormattedDuration());
        assertEquals("1:05", vi("{'duration':65}").getFormattedDuration());

        assertEquals("", vi("{}").getFormattedViewCount());
        assertEquals("999 views", vi("{'view_count':999}").getFormattedViewCount());
        assertEquals("1.5K views", vi("{'view_count':1500}").getFormattedViewCount());
        assertEquals("2.5M views", vi("{'view_count':2500000}").getFormattedViewCount());
    }

    private static TikTokResponse tr(String s) {
        return json(s, TikTokResponse.class);
    }

    private static TikTokResponse.Data tt(String data) {
        return tr("{'code':0,'data':" + data + "}").getData();
    }

    @Test
    public void tikTokResponse() {
        assertFalse(tr("{'code':0}").isSuccess());
        assertFalse(tr("{'code':-1,'data':{}}").isSuccess());
        assertTrue(tr("{'code':0,'data':{}}").isSuccess());

        assertEquals("https://cdn/hd.mp4",
                tt("{'hdplay':'https://cdn/hd.mp4','play':'/p.mp4'}").getFixedVideoUrl());
        assertEquals("https://www.tikwm.com/p.mp4",
                tt("{'hdplay':'','play':'/p.mp4','wmplay':'/wm.mp4'}").getFixedVideoUrl());
        assertEquals("/wm.mp4", tt("{'play':'','wmplay':'/wm.mp4'}").getBestVideoUrl());
        assertEquals("https://www.tikwm.com", tt("{'wmplay':''}").getFixedVideoUrl());
        TikTokResponse.Data empty = tt("{}");
        assertNull(empty.getFixedVideoUrl());
        assertNull(empty.getFixedCoverUrl());
        assertEquals("", empty.getAuthorName());

        assertEquals("https://www.tikwm.com/c.jpg", tt("{'cover':'/c.jpg'}").getFixedCoverUrl());
        assertEquals("http://img/c.jpg", tt("{'cover':'http://img/c.jpg'}").getFixedCoverUrl());

        assertEquals("", tt("{'author':{'nickname':'Nick'}}").getAuthorName());
        assertEquals("@user1", tt("{'author':{'nickname':'Nick','unique_id':'user1'}}").getAuthorName());
    }

    private static RapidApiResponse rapid(String s) {
        return json(s, RapidApiResponse.class);
    }

    @Test
    public void rapidApiAndDownloadResponse() {
        assertFalse(rapid("{'status':true}").isSuccess());
        assertFalse(rapid("{'status':true,'medias':[]}").isSuccess());
        assertFalse(rapid("{'status':false,'medias':[{'url':'v'}]}").isSuccess());
        assertTrue(rapid("{'status':true,'medias':[{'url':''}]}").isSuccess());

        assertNull(rapid("{'status':true}").getBestVideoUrl());
        assertEquals("v1", rapid("{'medias':[{'extension':'mp4'},{'url':'','extension':'mp4'},"
                + "{'url':'a','extension':'AUDIO'},{'url':'v1'},{'url':'v2','extension':'mp4'}]}")
                .getBestVideoUrl());
        assertNull(rapid("{'medias':[{'url':'a','extension':'audio'}]}").getBestVideoUrl());

        assertTrue(json("{'status':'success'}", DownloadResponse.class).isSuccess());
        assertFalse(json("{'status':'SUCCESS'}", DownloadResponse.class).isSuccess());
        assertFalse(json("{}", DownloadResponse.class).isSuccess());
    }

    @Test
    public void database() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

        long id1 = db.insertDownload(new DownloadHistory("a", "u1", "t1", "/f1", "360p", 10, 100, "o1"));
        long id2 = db.insertDownload(
                new DownloadHistory("b", "u2", "t2", "/f2", "hd", 5368709120L, 1700000000000L, "o2"));
        long id3 = db.insertDownload(new DownloadHistory("c", "u3", "t3", "/f3", "720p", 30, 200, "o3"));
        assertTrue(id1 > 0 && id2 > id1 && id3 > id2);
        assertEquals(3, db.getTotalDownloads());

        List<DownloadHistory> all = db.getAllDownloads();
        assertEquals(3, all.size());
        assertEquals(id2, all.get(0).getId());
        assertEquals(id3, all.get(1).getId());
        assertEquals(id1, all.get(2).getId());
        DownloadHistory top = all.get(0);
        assertEquals("b|u2|t2|/f2|hd|o2", String.join("|", top.getTitle(), top.getUploader(),
                top.getThumbnail(), top.getFilePath(), top.getQuality(), top.getOriginalUrl()));
        assertEquals(5368709120L, top.getFileSize());
        assertEquals(1700000000000L, top.getDownloadDate());

        assertTrue(db.deleteDownload((int) id3));
        assertFalse(db.deleteDownload((int) id3));
        assertEquals(2, db.getTotalDownloads());

        db.clearAll();
        assertEquals(0, db.getTotalDownloads());
        assertTrue(db.getAllDownloads().isEmpty());
        assertTrue(db.insertDownload(new DownloadHistory()) > id3);
        db.close();
    }
}
