/*
 * Result of the getNetInfo command. The command is preset by the constructor, and the network info
 * is stored as passed, with no null check.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.NetInfo;

public class GetNetInfoResult extends DeviceResult {
    private final NetInfo netInfo;

    public GetNetInfoResult(int requestId, NetInfo netInfo) {
        super(requestId, DeviceCmd.getNetInfo);
        this.netInfo = netInfo;
    }

    public NetInfo getNetInfo() {
        return netInfo;
    }
}
