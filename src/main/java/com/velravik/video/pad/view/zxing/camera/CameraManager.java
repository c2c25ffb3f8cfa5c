/*
 * Holds one process-wide camera wrapper: init creates it and get returns it, or null before init
 * has run, and later init calls keep the first context. Calls run in the order openDriver,
 * startPreview, any number of requestPreviewFrame and requestAutoFocus calls, stopPreview, then
 * closeDriver. Each request registers a handler for at most one reply, because the callbacks post
 * one message and clear the handler, so the caller must request again for each frame or focus
 * cycle. getFramingRect and buildLuminanceSource use the same square, first in screen pixels and
 * then scaled to preview pixels.
 */
package com.velravik.video.pad.view.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the camera of the QR capture screen: opens it on a preview surface, hands single preview
 * frames and auto-focus results to a handler, and knows the framing square the user aims with.
 */
public final class CameraManager {

    /**
     * Delay before an auto-focus result is posted, which sets the pace of the focus loop whose
     * handler re-requests on each message.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private static CameraManager sCameraManager;

    private final Context mContext;
    private Camera mCamera;
    private Point mCameraResolution;
    private Rect mFramingRect;
    /**
     * Lets start and stop each reach the camera only once, and requests are ignored unless a
     * preview is running.
     */
    private boolean mPreviewing;

    private Handler mPreviewHandler;
    private int mPreviewMessage;
    private Handler mAutoFocusHandler;
    private int mAutoFocusMessage;

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (mPreviewHandler != null) {
                // arg1 and arg2 carry the preview width and height read in openDriver.
                mPreviewHandler.obtainMessage(mPreviewMessage, mCameraResolution.x, mCameraResolution.y, data)
                        .sendToTarget();
                mPreviewHandler = null;
            }
        }
    };

    private final Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (mAutoFocusHandler != null) {
                mAutoFocusHandler.sendMessageDelayed(mAutoFocusHandler.obtainMessage(mAutoFocusMessage, success),
                        AUTO_FOCUS_INTERVAL_MS);
                mAutoFocusHandler = null;
            }
        }
    };

    public static void init(Context context) {
        if (sCameraManager == null) {
            sCameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return sCameraManager;
    }

    private CameraManager(Context context) {
        mContext = context;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera == null) {
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("no camera");
            }
            mCamera.setPreviewDisplay(holder);
            // The preview size is read once when the camera opens and reused for every frame
            // message.
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mCameraResolution = new Point(size.width, size.height);
        }
    }

    public void closeDriver() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            // Reset here as well, so a later openDriver and startPreview start the preview again.
            mPreviewing = false;
        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    public void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            // Clearing the callback and both handlers keeps a frame or focus result that arrives
            // after the stop from posting a message.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewHandler = null;
            mAutoFocusHandler = null;
            mPreviewing = false;
        }
    }

    /** The next preview frame goes to handler as message (arg1 width, arg2 height, obj data). */
    public void requestPreviewFrame(Handler handler, int message) {
        if (mCamera != null && mPreviewing) {
            mPreviewHandler = handler;
            mPreviewMessage = message;
            mCamera.setOneShotPreviewCallback(mPreviewCallback);
        }
    }

    public void requestAutoFocus(Handler handler, int message) {
        if (mCamera != null && mPreviewing) {
            mAutoFocusHandler = handler;
            mAutoFocusMessage = message;
            try {
                mCamera.autoFocus(mAutoFocusCallback);
            } catch (RuntimeException e) {
                // A fixed-focus camera has no auto focus.
                mAutoFocusHandler = null;
            }
        }
    }

    /** Centered square on the screen, 5/8 of its shorter side. */
    public Rect getFramingRect() {
        if (mFramingRect == null) {
            Point screen = getScreenSize();
            // Example for a 1280 x 800 screen: side 800 * 5 / 8 = 500, left 390, top 150, giving
            // the square from 390,150 to 890,650.
            int side = Math.min(screen.x, screen.y) * 5 / 8;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            mFramingRect = new Rect(left, top, left + side, top + side);
        }
        return mFramingRect;
    }

    /** Crops a preview frame to the framing square, scaled from screen to preview size. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = new Rect(getFramingRect());
        Point screen = getScreenSize();
        // Each axis is scaled on its own, so the crop is square only when preview and screen share
        // an aspect ratio; with the square above and a 640 x 480 frame the crop is left 195, right
        // 445, top 90, bottom 390, or 250 x 300.
        rect.left = rect.left * width / screen.x;
        rect.right = rect.right * width / screen.x;
        rect.top = rect.top * height / screen.y;
        rect.bottom = rect.bottom * height / screen.y;
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(),
                rect.height(), false);
    }

    private Point getScreenSize() {
        Point screen = new Point();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);
        return screen;
    }
}
