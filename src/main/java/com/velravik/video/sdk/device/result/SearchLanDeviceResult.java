/*
 * Result of the searchLanDevice command. It holds the cameras found, keeping the caller's list by
 * reference. The constructor supplies the command, so only the request id varies.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.LanDevice;

import java.util.List;

public class SearchLanDeviceResult extends DeviceResult {
    private final List<LanDevice> lanDeviceList;

    public SearchLanDeviceResult(int requestId, List<LanDevice> lanDeviceList) {
        super(requestId, DeviceCmd.searchLanDevice);
        this.lanDeviceList = lanDeviceList;
    }

    public List<LanDevice> getLanDeviceList() {
        return lanDeviceList;
    }
}
