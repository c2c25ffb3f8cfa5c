/*
 * Runs its own Looper and decodes the preview frame of each DECODE message with one reused zxing
 * reader. It replies to the activity's handler with DECODE_SUCCEEDED, carrying the result and a
 * thumbnail, or with DECODE_FAILED. The capture handler gets this thread's handler through
 * getHandler, which blocks until run has created it, and ends the thread with a QUIT message.
 */
package com.velravik.video.pad.view.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velravik.video.pad.activity.QRCodeCaptureActivity;
import com.velravik.video.pad.view.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Thread that decodes preview frames, so the UI thread never waits on zxing.
 */
final class DecodeThread extends Thread {

    private final QRCodeCaptureActivity mActivity;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final CountDownLatch mHandlerReady = new CountDownLatch(1);
    private Handler mHandler;

    DecodeThread(QRCodeCaptureActivity activity, Vector<BarcodeFormat> formats, String charset) {
        mActivity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // An empty format list is treated like null, so the reader tries every format it supports.
        if (formats != null && !formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (charset != null) {
            hints.put(DecodeHintType.CHARACTER_SET, charset);
        }
        mReader.setHints(hints);
    }

    Handler getHandler() {
        try {
            // Blocks the caller until run has built the Handler; without this wait, a call made
            // right after start() could return null.
            mHandlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return mHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare, so its messages are handled on this thread.
        mHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == CaptureActivityHandler.DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == CaptureActivityHandler.QUIT) {
                    // Quitting the looper lets run return, which is what the capture handler's
                    // join waits for.
                    Looper.myLooper().quit();
                }
            }
        };
        mHandlerReady.countDown();
        Looper.loop();
    }

    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        Result result = null;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code in this frame.
        } finally {
            // Clears the reader's state after every frame, whether or not a code was found.
            mReader.reset();
        }
        Handler target = mActivity.getHandler();
        // With no activity handler, this frame's outcome is dropped.
        if (target == null) {
            return;
        }
        if (result != null) {
            Message message = Message.obtain(target, CaptureActivityHandler.DECODE_SUCCEEDED, result);
            Bundle bundle = new Bundle();
            // The thumbnail is the cropped luminance source rendered to an ARGB_8888 bitmap and
            // passed in the message's bundle.
            bundle.putParcelable(CaptureActivityHandler.BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(target, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
