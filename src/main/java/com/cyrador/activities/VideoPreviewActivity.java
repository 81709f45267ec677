package com.cyrador.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrador.R;

import java.io.File;

/**
 * Plays a fetched stream ("stream_url") or, failing that, a saved download ("file_path", a
 * content:// URI or a file path), under its title.
 */
public class VideoPreviewActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        String title = getIntent().getStringExtra("title");
        TextView tvTitle = findViewById(R.id.tvPreviewTitle);
        tvTitle.setText(title != null ? title : "Video");

        String streamUrl = getIntent().getStringExtra("stream_url");
        String filePath = getIntent().getStringExtra("file_path");
        Uri uri;
        if (streamUrl != null) {
            uri = Uri.parse(streamUrl);
        } else if (filePath != null) {
            uri = filePath.startsWith("content://")
                    ? Uri.parse(filePath) : Uri.fromFile(new File(filePath));
        } else {
            // Nothing to play.
            finish();
            return;
        }

        VideoView videoView = findViewById(R.id.videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(player -> videoView.start());
        videoView.setVideoURI(uri);
    }
}
