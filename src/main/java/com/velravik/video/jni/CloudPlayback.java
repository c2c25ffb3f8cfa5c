/*
 * Wraps a native player for recordings stored in the cloud. init hands the cloud type and
 * credentials to native code, and the play methods then start playback of one file from an offset.
 * Each play method checks its arguments in Java first and returns -1 without reaching native code
 * on bad input. stop and uninit need a positive session handle, and no Java method in this class
 * assigns session. Playback errors come back through nativeErrorCallBack to the one listener that
 * is set.
 */
package com.velravik.video.jni;

import android.text.TextUtils;

import com.velravik.video.sdk.utils.DanaLog;

public class CloudPlayback {
    private final String TAG = CloudPlayback.class.getSimpleName();
    // 播放器句柄
    private long session;
    // 回调
    private ErrorListener listener;

    /**
     * OnErrorListener
     */
    public interface ErrorListener {
        /**
         * 播放出错回调
         *
         * @param playback
         *            CloudPlayback 回调者
         */

        void onError(CloudPlayback playback);
    }

    /**
     * accessKey is kept out of the log line; only the type and accessId are logged.
     */
    public boolean init(int cloudType, String accessId, String accessKey) {
        DanaLog.d(TAG, "init cloudType:" + cloudType + " accessId:" + accessId);

        return nativeInit(cloudType, accessId, accessKey);
    }

    /**
     * Returns -1 without any native call when session is not positive, when host, bucket or file
     * is null or empty, when offset, videoType or audioType is negative, or when receiver is null.
     * For example, offset -1 gives -1. Otherwise it returns the native result.
     */
    public int playByRtsp(String host, String bucket, String file, long offset, int videoType, int audioType,
            DanaDevSession.AudioReceiver receiver) {
        if (session <= 0) {
            return -1;
        }
        if (TextUtils.isEmpty(host))
            return -1;

        if (TextUtils.isEmpty(bucket))
            return -1;

        if (TextUtils.isEmpty(file))
            return -1;

        if (offset < 0 || videoType < 0 || audioType < 0)
            return -1;

        if (receiver == null)
            return -1;

        DanaLog.d(TAG, "playByRtsp host:" + host + " bucket:" + bucket + " file:" + file + " offset:"
                + offset + " videoType:" + videoType + " audioType:" + audioType);

        return nativePlayByRtsp(host, bucket, file, offset, videoType, audioType, receiver);
    }

    /**
     * Runs the same checks as playByRtsp, but needs two receivers, one for video data and one for
     * audio. A null in either gives -1.
     */
    public int playByVideoRaw(String host, String bucket, String file, long offset, int videoType, int audioType,
            DanaDevSession.VideoRawReceiver videoReceiver, DanaDevSession.AudioReceiver audioReceiver) {
        if (session <= 0) {
            return -1;
        }

        if (TextUtils.isEmpty(host))
            return -1;

        if (TextUtils.isEmpty(bucket))
            return -1;

        if (TextUtils.isEmpty(file))
            return -1;

        if (offset < 0 || videoType < 0 || audioType < 0)
            return -1;

        // 视频和音频接收器都不能为空
        if (videoReceiver == null || audioReceiver == null)
            return -1;

        DanaLog.d(TAG, "playByVideoRaw host:" + host + " bucket:" + bucket + " file:" + file + " offset:" + offset
                + " videoType:" + videoType + " audioType:" + audioType);

        return nativePlayByVideoRaw(host, bucket, file, offset, videoType, audioType, videoReceiver, audioReceiver);
    }

    /**
     * pause and resume call native code without the session check that stop and uninit make.
     */
    public void pause() {
        nativePause();
    }

    public void resume() {
        nativeResume();
    }

    /**
     * Does nothing when there is no session, so it can be called more than once.
     */
    public void stop() {
        if (session <= 0)
            return;

        nativeStop();
    }

    /**
     * Uninitializes the playback session.
     *
     * @return -1 if there is no session, otherwise the native result.
     */
    public int uninit() {
        if (session <= 0) {
            return -1;
        }

        return nativeUninit();
    }

    /**
     * Set the error listener.
     *
     * @param listener
     *            error listener
     */
    public void setOnErrorListener(ErrorListener listener) {
        // Replaces any earlier listener. Passing null drops later errors.
        this.listener = listener;
    }

    /** Native 回调 */
    private void nativeErrorCallBack() {
        // With no listener set, the error is ignored.
        if (listener != null) {
            listener.onError(this);
        }
    }

    private native boolean nativeInit(int cloudType, String accessId, String accessKey);

    private native int nativePlayByRtsp(String host, String bucket, String file, long offset, int videoType,
            int audioType, DanaDevSession.AudioReceiver receiver);

    private native int nativePlayByVideoRaw(String host, String bucket, String file, long offset, int videoType,
            int audioType, DanaDevSession.VideoRawReceiver videoReceiver, DanaDevSession.AudioReceiver audioReceiver);

    private native void nativePause();

    private native void nativeResume();

    private native void nativeStop();

    private native int nativeUninit();

}
