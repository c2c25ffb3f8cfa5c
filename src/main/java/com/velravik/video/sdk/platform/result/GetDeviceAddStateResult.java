/*
 * Wraps a list of DeviceAddState entries, recorded under the getDeviceAddState command. The getter
 * is named getDeviceState, and the list is returned exactly as the constructor received it.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.DeviceAddState;

import java.util.List;

public class GetDeviceAddStateResult extends PlatformResult {
    private final List<DeviceAddState> deviceState;

    public GetDeviceAddStateResult(int requestId, List<DeviceAddState> deviceState) {
        super(requestId, PlatformCmd.getDeviceAddState);
        this.deviceState = deviceState;
    }

    public List<DeviceAddState> getDeviceState() {
        return deviceState;
    }
}
