/*
 * Carries a list of DeviceService entries for the getDeviceServicesList command. Its getter is
 * getDeviceServiceList; the stored reference is whatever the constructor got, including null.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.DeviceService;

import java.util.List;

public class GetDeviceServicesListResult extends PlatformResult {
    private final List<DeviceService> deviceServiceList;

    public GetDeviceServicesListResult(int requestId, List<DeviceService> deviceServiceList) {
        super(requestId, PlatformCmd.getDeviceServicesList);
        this.deviceServiceList = deviceServiceList;
    }

    public List<DeviceService> getDeviceServiceList() {
        return deviceServiceList;
    }
}
