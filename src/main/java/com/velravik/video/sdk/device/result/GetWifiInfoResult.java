/*
 * Result of the getWifiInfo command. Its constructor sets the command, and the single WifiInfo is
 * stored as passed.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.WifiInfo;

public class GetWifiInfoResult extends DeviceResult {
    private final WifiInfo wifiInfo;

    public GetWifiInfoResult(int requestId, WifiInfo wifiInfo) {
        super(requestId, DeviceCmd.getWifiInfo);
        this.wifiInfo = wifiInfo;
    }

    public WifiInfo getWifiInfo() {
        return wifiInfo;
    }
}
