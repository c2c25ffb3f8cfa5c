/*
 * One CloudPlayback is held for the object's lifetime. Each play first stops and uninits it so the
 * same object can switch recordings. stop does the same pair, so any later play starts from a
 * fresh init. Native errors are forwarded to whichever PlaybackErrorListener is current.
 */
package com.velravik.video.sdk.cloud;

import com.velravik.video.jni.CloudPlayback;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.platform.entity.CloudRecordPlayInfo;
import com.velravik.video.sdk.player.VelravikPlayer;

/**
 * Plays a cloud recording into a player (raw frames) and an audio receiver (8 kHz PCM).
 */
public class CloudRecordPlayback {
    private final CloudPlayback playback = new CloudPlayback();
    private PlaybackErrorListener listener;

    public interface PlaybackErrorListener {
        void onPlaybackError(CloudRecordPlayback playback);
    }

    public CloudRecordPlayback() {
        playback.setOnErrorListener(new CloudPlayback.ErrorListener() {
            @Override
            public void onError(CloudPlayback p) {
                // Read once into a local so a concurrent listener change cannot null it between
                // the check and the call.
                PlaybackErrorListener l = listener;
                if (l != null) {
                    l.onPlaybackError(CloudRecordPlayback.this);
                }
            }
        });
    }

    public boolean playByVideoRaw(CloudRecordPlayInfo info, VelravikPlayer player, Connection.LiveAudioReceiver receiver) {
        playback.stop();
        playback.uninit();
        // Short-circuits, so play is never attempted if init fails; true needs init to succeed and
        // play to return 0.
        return playback.init(info.getCloudType(), info.getAccessId(), info.getAccessKey())
                && playback.playByVideoRaw(info.getHost(), info.getBucket(), info.getFileId(), info.getPosOffset(),
                        info.getVideoType(), info.getAudioType(), player, receiver) == 0;
    }

    public CloudRecordPlayback setOnErrorListener(PlaybackErrorListener listener) {
        this.listener = listener;
        return this;
    }

    public void pause() {
        playback.pause();
    }

    public void resume() {
        playback.resume();
    }

    public void stop() {
        playback.stop();
        playback.uninit();
    }
}
