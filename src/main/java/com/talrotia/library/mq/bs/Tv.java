/*
 * Plays a video stream in a VideoView with standard media controls, taking the stream address from
 * the "url" intent extra. Playback starts in onCreate while a loading dialog is shown. The
 * prepared listener and the error listener both dismiss that dialog, so it closes whether the
 * stream opens or fails.
 */
package com.talrotia.library.mq.bs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.mq.basefragments.ThemeAwareActivity;

public class Tv extends ThemeAwareActivity {
    VideoView videoView;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_main);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        videoView = (VideoView) findViewById(R.id.video_tv);
        videoView.setVideoURI(Uri.parse(url));
        videoView.setMediaController(new MediaController(this));
        videoView.requestFocus();
        videoView.start();
        // The trailing arguments make the dialog indeterminate and cancelable, so the user can
        // close it with back while the stream is still loading.
        progressDialog = ProgressDialog.show(Tv.this, null, "Loading...", true, true);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressDialog.dismiss();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                progressDialog.dismiss();
                // Returning false marks the error as unhandled, so VideoView's own error handling
                // still runs after the dialog closes.
                return false;
            }
        });


    }

}
