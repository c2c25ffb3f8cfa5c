/*
 * Result of the getOrientation command. Its constructor supplies that command to the base class,
 * and the orientation value is stored as passed, including null.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.Orientation;

public class GetOrientaionResult extends DeviceResult {
    private final Orientation orientation;

    public GetOrientaionResult(int requestId, Orientation orientation) {
        super(requestId, DeviceCmd.getOrientation);
        this.orientation = orientation;
    }

    public Orientation getOrientation() {
        return orientation;
    }
}
