/*
 * Carries a list of Device entries for the getPublicDeviceList command. It has the same shape as
 * GetDeviceListResult, so the recorded command is what tells the two apart.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Device;

import java.util.List;

public class GetPublicDeviceListResult extends PlatformResult {
    private final List<Device> deviceList;

    public GetPublicDeviceListResult(int requestId, List<Device> deviceList) {
        super(requestId, PlatformCmd.getPublicDeviceList);
        this.deviceList = deviceList;
    }

    public List<Device> getDeviceList() {
        return deviceList;
    }
}
