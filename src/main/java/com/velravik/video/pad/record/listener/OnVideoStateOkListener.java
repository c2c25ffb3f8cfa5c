/*
 * Callbacks reporting that playback started or stopped successfully.
 */
package com.velravik.video.pad.record.listener;

public interface OnVideoStateOkListener {
    void onPlayOk();

    void onStopOk();
}
