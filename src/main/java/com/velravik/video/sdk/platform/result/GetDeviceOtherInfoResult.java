/*
 * Wraps a list of DeviceOtherInfo entries for the getDeviceOtherInfo command. The constructor sets
 * the command itself, so callers supply only the request id and the list, which is kept by
 * reference.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.DeviceOtherInfo;

import java.util.List;

public class GetDeviceOtherInfoResult extends PlatformResult {
    private final List<DeviceOtherInfo> deviceOtherInfos;

    public GetDeviceOtherInfoResult(int requestId, List<DeviceOtherInfo> deviceOtherInfos) {
        super(requestId, PlatformCmd.getDeviceOtherInfo);
        this.deviceOtherInfos = deviceOtherInfos;
    }

    public List<DeviceOtherInfo> getDeviceOtherInfos() {
        return deviceOtherInfos;
    }
}
