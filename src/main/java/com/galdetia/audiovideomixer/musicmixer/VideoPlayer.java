/*
 * Shows the video_player layout and starts its VideoView on the file path given in the "song"
 * extra, so playback begins as soon as the activity is created.
 */
package com.galdetia.audiovideomixer.musicmixer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video file whose path is given under "song".
 */
public class VideoPlayer extends Activity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVideoPath(getIntent().getStringExtra("song"));
        videoView.start();
    }
}
