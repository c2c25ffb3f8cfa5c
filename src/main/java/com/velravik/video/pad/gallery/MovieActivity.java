/*
 * Plays the intent's uri in a VideoView with the standard media controls and keeps the position
 * across pause and resume. A click on the back button or a playback error closes the activity.
 */
package com.velravik.video.pad.gallery;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.BaseActivity;

/**
 * Plays the video file given as the intent data, with EXTRA_TITLE as the title.
 */
public class MovieActivity extends BaseActivity implements MediaPlayer.OnErrorListener, View.OnClickListener {

    private VideoView mVideoView;
    /**
     * Position in milliseconds, saved in onPause; it stays 0 until the first pause, so playback
     * starts from the beginning.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_movie);
        findViewById(R.id.btn_back_to_home).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_function)).setText(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        mVideoView = (VideoView) findViewById(R.id.movie_view);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnErrorListener(this);
        mVideoView.setVideoURI(getIntent().getData());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeks before starting so that playback resumes where onPause left off.
        mVideoView.seekTo(mPosition);
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        mPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtil.showToast(R.string.cannot_play_video);
        finish();
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        return true;
    }
}
