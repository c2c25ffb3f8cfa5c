/*
 * Wraps a list of CloudRecord entries tagged with the request id and the getCloudRecordList
 * command. The list reference is stored and returned as given, not copied, so later changes to it
 * show through the getter.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.CloudRecord;

import java.util.List;

public class GetCloudRecordListResult extends PlatformResult {
    private final List<CloudRecord> cloudRecordList;

    public GetCloudRecordListResult(int requestId, List<CloudRecord> cloudRecordList) {
        super(requestId, PlatformCmd.getCloudRecordList);
        this.cloudRecordList = cloudRecordList;
    }

    public List<CloudRecord> getCloudRecordList() {
        return cloudRecordList;
    }
}
