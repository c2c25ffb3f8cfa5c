/*
 * Result of the getOsdInfo command. The command is set by the constructor, and the OsdInfo
 * reference is kept as passed, not copied.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.OsdInfo;

public class GetOsdInfoResult extends DeviceResult {
    private final OsdInfo osdInfo;

    public GetOsdInfoResult(int requestId, OsdInfo osdInfo) {
        super(requestId, DeviceCmd.getOsdInfo);
        this.osdInfo = osdInfo;
    }

    public OsdInfo getOsdInfo() {
        return osdInfo;
    }
}
