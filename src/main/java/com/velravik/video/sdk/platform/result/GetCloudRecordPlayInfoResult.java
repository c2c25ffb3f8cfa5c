/*
 * Pairs a request id with the list of CloudRecordPlayInfo entries, recording
 * getCloudRecordPlayInfo as the command. Like the other list results here, it keeps the caller's
 * list reference rather than a copy, and adds no checks of its own.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.CloudRecordPlayInfo;

import java.util.List;

public class GetCloudRecordPlayInfoResult extends PlatformResult {
    private final List<CloudRecordPlayInfo> cloudRecordPlayInfoList;

    public GetCloudRecordPlayInfoResult(int requestId, List<CloudRecordPlayInfo> cloudRecordPlayInfoList) {
        super(requestId, PlatformCmd.getCloudRecordPlayInfo);
        this.cloudRecordPlayInfoList = cloudRecordPlayInfoList;
    }

    public List<CloudRecordPlayInfo> getCloudRecordPlayInfoList() {
        return cloudRecordPlayInfoList;
    }
}
