/*
 * Result of the getTimeInfo command. The command is fixed by the constructor, and the TimeInfo
 * object is kept as passed.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.TimeInfo;

public class GetTimeInfoResult extends DeviceResult {
    private final TimeInfo timeInfo;

    public GetTimeInfoResult(int requestId, TimeInfo timeInfo) {
        super(requestId, DeviceCmd.getTimeInfo);
        this.timeInfo = timeInfo;
    }

    public TimeInfo getTimeInfo() {
        return timeInfo;
    }
}
