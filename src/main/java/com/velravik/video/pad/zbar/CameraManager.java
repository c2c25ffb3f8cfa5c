/*
 * Holds at most one Camera. openDriver opens it once and does nothing while it is open, turning
 * open failures into IOException. closeDriver detaches the preview callback, releases the camera
 * and clears the field so it can be reopened.
 */
package com.velravik.video.pad.zbar;

import android.content.Context;
import android.hardware.Camera;

import java.io.IOException;

/**
 * Opens and releases the camera that the ZBar scan screen previews.
 */
public class CameraManager {

    private Camera mCamera;

    public CameraManager(Context context) {
    }

    public void openDriver() throws IOException {
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException(e);
            }
            if (mCamera == null) {
                throw new IOException("no camera");
            }
        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    public void closeDriver() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }
}
