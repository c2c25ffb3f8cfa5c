/*
 * Callbacks to start playback from a given time or to stop it.
 */
package com.velravik.video.pad.record.listener;

public interface OnControllListener {
    void onPlayVideo(long time);

    void onStopVideo();
}
