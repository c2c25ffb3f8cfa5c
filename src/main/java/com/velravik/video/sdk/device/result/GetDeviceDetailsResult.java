/*
 * Result of the getDeviceDetails command. The command is fixed in the constructor, and the details
 * object is kept as given, including null, for getDeviceDetails.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.DeviceDetails;

public class GetDeviceDetailsResult extends DeviceResult {
    private final DeviceDetails deviceDetails;

    public GetDeviceDetailsResult(int requestId, DeviceDetails deviceDetails) {
        super(requestId, DeviceCmd.getDeviceDetails);
        this.deviceDetails = deviceDetails;
    }

    public DeviceDetails getDeviceDetails() {
        return deviceDetails;
    }
}
