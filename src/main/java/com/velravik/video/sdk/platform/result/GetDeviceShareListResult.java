/*
 * Holds a map from string keys to lists of strings for the getDeviceShareList command. The map is
 * stored and returned by reference, with no copying or checks.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

import java.util.List;
import java.util.Map;

public class GetDeviceShareListResult extends PlatformResult {
    private final Map<String, List<String>> allShareData;

    public GetDeviceShareListResult(int requestId, Map<String, List<String>> allShareData) {
        super(requestId, PlatformCmd.getDeviceShareList);
        this.allShareData = allShareData;
    }

    public Map<String, List<String>> getAllShareData() {
        return allShareData;
    }
}
