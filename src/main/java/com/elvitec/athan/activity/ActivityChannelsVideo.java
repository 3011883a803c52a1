package com.elvitec.athan.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elvitec.athan.R;

/**
 * Plays a TV channel's stream (a link other than YouTube, such as an HLS ".m3u8" playlist), given
 * in the extra "p_url", in the platform's VideoView with its media controls.
 */
public class ActivityChannelsVideo extends AppCompatActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels_video);

        videoView = (VideoView) findViewById(R.id.CHANNELS_VIDEO);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("p_url")));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
