/*
 * Chooses what to show from the intent extras. If movie_name is present the clip plays; otherwise,
 * if capturephotopath is present, the photo is shown. With neither, or with no extras at all, the
 * activity closes. The video is sized to the screen width with the recorded aspect ratio and loops
 * once prepared, and onPause pauses it.
 */
package com.brinedor.tiezhicam;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.calmedex.activity.R;

/**
 * Shows what the sticker camera made: plays the recorded clip (movie_name, sized by video_width
 * and video_height) in a loop, or shows the saved photo (capturephotopath).
 */
public class ActivityMediaPlayerTest extends Activity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player_test);
        videoView = (VideoView) findViewById(R.id.videoview);
        ImageView photoView = (ImageView) findViewById(R.id.photoview);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        String movie = extras.getString("movie_name");
        String photo = extras.getString("capturephotopath");
        if (movie != null) {
            int width = extras.getInt("video_width");
            int height = extras.getInt("video_height");
            // For example, a 720 by 1280 clip on a 1080-pixel-wide screen is laid out 1080 by
            // 1920.
            int shown = getResources().getDisplayMetrics().widthPixels;
            // Missing or zero sizes keep the layout's own video size and avoid dividing by zero.
            if (width > 0 && height > 0) {
                videoView.setLayoutParams(new FrameLayout.LayoutParams(shown, shown * height / width));
            }
            photoView.setVisibility(View.GONE);
            videoView.setVideoURI(Uri.fromFile(new java.io.File(movie)));
            videoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                public void onPrepared(android.media.MediaPlayer mp) {
                    // Looping is set on the MediaPlayer, which VideoView hands over only once it
                    // is prepared.
                    mp.setLooping(true);
                }
            });
            videoView.start();
        } else if (photo != null) {
            videoView.setVisibility(View.GONE);
            photoView.setImageURI(Uri.fromFile(new java.io.File(photo)));
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // videoView is assigned before any early finish, so it is set here.
        videoView.pause();
    }
}
