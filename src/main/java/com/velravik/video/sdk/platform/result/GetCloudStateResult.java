/*
 * Holds a list of CloudStateInfo entries for the getCloudState command. The constructor fixes the
 * command and stores the list as given, so an empty or null list passes through unchanged.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.CloudStateInfo;

import java.util.List;

public class GetCloudStateResult extends PlatformResult {
    private final List<CloudStateInfo> cloudStates;

    public GetCloudStateResult(int requestId, List<CloudStateInfo> cloudStates) {
        super(requestId, PlatformCmd.getCloudState);
        this.cloudStates = cloudStates;
    }

    public List<CloudStateInfo> getCloudStates() {
        return cloudStates;
    }
}
