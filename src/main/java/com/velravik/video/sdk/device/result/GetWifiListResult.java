/*
 * Result of the getWifiList command. The constructor fixes the command, and the list of networks
 * is kept by reference, not copied.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.WifiInfo;

import java.util.List;

public class GetWifiListResult extends DeviceResult {
    private final List<WifiInfo> wifiList;

    public GetWifiListResult(int requestId, List<WifiInfo> wifiList) {
        super(requestId, DeviceCmd.getWifiList);
        this.wifiList = wifiList;
    }

    public List<WifiInfo> getWifiList() {
        return wifiList;
    }
}
