package com.cyrador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyrador.AppTestCase;
import com.cyrador.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

public class VideoPreviewActivityTest extends AppTestCase {

    private static VideoPreviewActivity open(String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class)
                .putExtra(key, value).putExtra("title", "Garlic noodles");
        return Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void streamUrlPlaysOnceReady() {
        VideoPreviewActivity activity = open("stream_url", "http://127.0.0.1:1/v.mp4");
        VideoView video = activity.findViewById(R.id.videoView);
        assertEquals("http://127.0.0.1:1/v.mp4", shadowOf(video).getVideoURIString());

        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void savedDownloadPlaysItsContentUriOrFileAndShowsTheTitle() {
        VideoPreviewActivity activity =
                open("file_path", "content://media/external/video/media/7");
        assertEquals("content://media/external/video/media/7", shadowOf(
                (VideoView) activity.findViewById(R.id.videoView)).getVideoURIString());
        assertEquals("Garlic noodles",
                ((TextView) activity.findViewById(R.id.tvPreviewTitle)).getText().toString());

        VideoPreviewActivity file = open("file_path", "/storage/Movies/CyraDor/a b.mp4");
        assertTrue(shadowOf((VideoView) file.findViewById(R.id.videoView)).getVideoURIString()
                .matches("file:///storage/Movies/CyraDor/a(%20| )b\\.mp4"));
    }
}
