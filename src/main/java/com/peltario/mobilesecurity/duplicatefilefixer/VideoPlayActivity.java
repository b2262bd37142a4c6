/*
 * Shows a video with on-screen controls so the user can pause and seek. onCreate sets the path and
 * the completion listener before calling start(), so finish() is hooked up before playback begins.
 */
package com.peltario.mobilesecurity.duplicatefilefixer;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.peltario.mobilesecurity.R;

/** Plays the video of the extra "videoPath"; it closes when the video ends. */
public class VideoPlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
        // Finishing on completion returns the user to the screen that opened the player.
        videoView.setOnCompletionListener(mp -> finish());
        videoView.start();
    }
}
