/*
 * Drives QR scanning from the main looper. The constructor starts the decode thread and the
 * preview, then sends the first frame request to that thread. Each DECODE_FAILED reply asks for
 * one more frame, while DECODE_SUCCEEDED passes the result and its thumbnail to the activity and
 * asks for nothing further. Auto focus repeats through AUTO_FOCUS messages only while the state is
 * PREVIEW, and quitSynchronously stops the preview and ends the thread.
 */
package com.velravik.video.pad.view.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.velravik.video.pad.activity.QRCodeCaptureActivity;
import com.velravik.video.pad.view.zxing.camera.CameraManager;

import java.util.Vector;

/**
 * Runs the capture loop on the UI thread: asks the camera for a frame, lets the decode thread try
 * it, and either hands the result to the activity or asks for the next frame.
 */
public final class CaptureActivityHandler extends Handler {

    static final int AUTO_FOCUS = 1;
    static final int DECODE = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;
    static final int QUIT = 5;

    /**
     * Bundle key under which DecodeThread attaches the thumbnail of the decoded frame.
     */
    static final String BARCODE_BITMAP = "barcode_bitmap";

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final QRCodeCaptureActivity mActivity;
    private final DecodeThread mDecodeThread;
    private State mState;

    /** formats null means every format; charset null means the decoder's guess. */
    public CaptureActivityHandler(QRCodeCaptureActivity activity, Vector<BarcodeFormat> formats, String charset) {
        super(Looper.getMainLooper());
        mActivity = activity;
        mDecodeThread = new DecodeThread(activity, formats, charset);
        mDecodeThread.start();
        // Set to SUCCESS so that restartPreviewAndDecode's check passes and the first cycle
        // begins.
        mState = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Checking for PREVIEW ends the focus loop once a code is found or quitting has
                // begun.
                if (mState == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                mState = State.SUCCESS;
                Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
                mActivity.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                mState = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), DECODE);
                break;
        }
    }

    public void quitSynchronously() {
        mState = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(mDecodeThread.getHandler(), QUIT).sendToTarget();
        try {
            // Waits for the decode thread to finish, then drops any result it posted before
            // stopping, so handleDecode cannot run after quitting.
            mDecodeThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (mState == State.SUCCESS) {
            mState = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            mActivity.drawViewfinder();
        }
    }
}
