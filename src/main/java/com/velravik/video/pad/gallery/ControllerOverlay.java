package com.velravik.video.pad.gallery;

import android.view.View;

/**
 * Playback controls drawn over a video; the owner gets user actions through the Listener passed to
 * setListener.
 */
public interface ControllerOverlay {

	View getView();

    public void setListener(Listener listener);

    public void show();

    public void hide();

    // Loading spinner for loading buffering icon
    public void showLoading();

    // Pause button
    public void showPlaying();

    // Replay button
    public void showPaused();

    // Replay button and "Played"
    public void showEnded();

    // The amount played and total amount to play
    public void setTimes(int currentTime, int totalTime);

    public void resetTime();
    
    public void showErrorMessage(String message);

    public void setCanReplay(boolean canReplay);

    /**
     * Callbacks from the overlay to its owner. A seek is reported as onSeekStart, then any number
     * of onSeekMove, then onSeekEnd.
     */
    public static interface Listener {
        public void onPlayPause();
        public void onSeekStart();
        public void onSeekMove(int time);
        public void onSeekEnd(int time);
        public void onShown();
        public void onHidden();
        public void onReplay();
    }

}
