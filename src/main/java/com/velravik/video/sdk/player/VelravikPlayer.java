/*
 * Accepts decoded RGB frames through the device-session callback, stores the newest one with its
 * size, and asks the GL view to redraw. getScreenshot and canRecord read the same stored frame.
 * Shared state is guarded by the player's monitor, and listener calls are posted to the main
 * thread outside it. preStart must run before any frame is accepted; a one-second timer then
 * reports a stall once and blocks frames until the next preStart.
 */
package com.velravik.video.sdk.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.opengl.GlRenderer;
import com.velravik.video.opengl.MyGlSurfaceView;
import com.velravik.video.sdk.platform.constant.DeviceType;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Takes the raw RGB frames of a stream, keeps the last one for the view and for screenshots, and
 * tells its listener when a channel starts playing, when its size changes, and when frames stop.
 */
public class VelravikPlayer implements DanaDevSession.VideoRawReceiver {
    /**
     * Milliseconds without a frame before a stall is reported. Because the watchdog polls every
     * 1000 ms, the report comes between 10 and about 11 seconds after the last frame.
     */
    private static final long VIDEO_TIMEOUT = 10000;
    /**
     * Listener callbacks are posted here so that they never run on the frame-delivering thread or
     * the timer thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final MyGlSurfaceView glSurfaceView;
    private OnPlayerStateChangeListener listener;
    private boolean started;
    private boolean paused;
    private long lastFrameTime;
    private byte[] frame;
    private int width;
    private int height;
    /**
     * Last size seen per channel, with the width in the high 32 bits and the height in the low 32;
     * for 1280x720 that is (1280L << 32) | 720. preStart clears it so each stream reports its
     * first frame again.
     */
    private final Map<Integer, Long> sizes = new HashMap<Integer, Long>();
    private Timer watchdog;

    public interface OnPlayerStateChangeListener {
        void onVideoPlaying(int channel);

        void onVideoSizeChange(int channel, int width, int height);

        void onVideoTimout();
    }

    public VelravikPlayer(SurfaceView surfaceView, MyGlSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
    }

    public void setOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        this.listener = listener;
    }

    /** The view already draws through this renderer, which reads the player's last frame. */
    public void setRenderer(GlRenderer renderer) {
    }

    /** Gets ready for a stream; keepFrame leaves the last picture up until the first new frame. */
    public synchronized void preStart(boolean keepFrame, DeviceType deviceType) {
        // With keepFrame false the old picture is dropped at once, so a screenshot before the
        // first new frame returns null.
        if (!keepFrame) {
            frame = null;
        }
        sizes.clear();
        started = true;
        paused = false;
        lastFrameTime = System.currentTimeMillis();
        // Calling preStart again without stop reuses the running daemon timer instead of starting
        // a second one.
        if (watchdog == null) {
            watchdog = new Timer(true);
            watchdog.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkTimeout();
                }
            }, 1000, 1000);
        }
    }

    /** Multi-channel pictures come composed by the camera, so any channel received is shown. */
    public void setChannels(int count) {
    }

    public void setChannels(int[] channels) {
    }

    @Override
    public void onReceiveVideoRaw(final int channel, byte[] frame, final int width, final int height, long pts) {
        final OnPlayerStateChangeListener l;
        final boolean first;
        final boolean resized;
        synchronized (this) {
            // Frames are dropped before preStart, while paused, after stop, and after a timeout,
            // since checkTimeout clears started.
            if (!started || paused) {
                return;
            }
            this.frame = frame;
            this.width = width;
            this.height = height;
            lastFrameTime = System.currentTimeMillis();
            // put returns the channel's previous packed size: null marks its first frame, and a
            // different value marks a resize. For example, 640x480 followed by 1280x720 sets
            // resized.
            Long size = sizes.put(channel, (long) width << 32 | height);
            first = size == null;
            resized = size != null && size != ((long) width << 32 | height);
            l = listener;
        }
        glSurfaceView.requestRender();
        if (l != null && (first || resized)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // A channel's first frame sends onVideoPlaying and then onVideoSizeChange; a
                    // later resize sends only onVideoSizeChange.
                    if (first) {
                        l.onVideoPlaying(channel);
                    }
                    l.onVideoSizeChange(channel, width, height);
                }
            });
        }
    }

    public synchronized void stop() {
        started = false;
        if (watchdog != null) {
            watchdog.cancel();
            watchdog = null;
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        // Restarting the clock keeps the time spent paused from counting toward the timeout.
        lastFrameTime = System.currentTimeMillis();
    }

    public void drawBlack() {
        synchronized (this) {
            frame = null;
        }
        glSurfaceView.requestRender();
    }

    public void refreshVideo() {
        glSurfaceView.requestRender();
    }

    /** Plain frames can always be recorded once a stream plays. */
    public synchronized boolean canRecord() {
        return frame != null;
    }

    /** The last frame, or null when nothing is shown. */
    public Bitmap getScreenshot() {
        byte[] rgb;
        int w, h;
        synchronized (this) {
            rgb = frame;
            w = width;
            h = height;
        }
        if (rgb == null) {
            return null;
        }
        // The stored frame is packed RGB, three bytes per pixel, sized by the width and height
        // saved with it.
        int[] colors = new int[w * h];
        for (int i = 0; i < colors.length; i++) {
            // Masking with 0xFF stops sign extension of Java's signed bytes, so bytes 0x12, 0x34,
            // 0x56 become the opaque pixel 0xFF123456.
            colors[i] = 0xFF000000 | (rgb[3 * i] & 0xFF) << 16 | (rgb[3 * i + 1] & 0xFF) << 8 | rgb[3 * i + 2] & 0xFF;
        }
        return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
    }

    private void checkTimeout() {
        final OnPlayerStateChangeListener l;
        synchronized (this) {
            if (!started || paused || System.currentTimeMillis() - lastFrameTime < VIDEO_TIMEOUT) {
                return;
            }
            // Clearing started makes the timeout fire only once and blocks frames until preStart
            // runs again.
            started = false;
            l = listener;
        }
        if (l != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    l.onVideoTimout();
                }
            });
        }
    }
}
