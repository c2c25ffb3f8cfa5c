package com.velravik.video.sdk.device.handler;

import com.velravik.video.sdk.device.result.DeviceResult;

/**
 * Called on the main thread; errorCode is the camera's error code.
 */
public interface DeviceResultHandler {
    void onSuccess(DeviceResult result);

    void onFailure(DeviceResult result, int errorCode);
}
