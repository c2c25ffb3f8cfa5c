/*
 * Result of the getRecordList command. The list is kept by reference, not copied, so later changes
 * to it by the caller show through getRecordInfo.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.RecordInfo;

import java.util.List;

public class GetRecordListResult extends DeviceResult {
    private final List<RecordInfo> recordInfo;

    public GetRecordListResult(int requestId, List<RecordInfo> recordInfo) {
        super(requestId, DeviceCmd.getRecordList);
        this.recordInfo = recordInfo;
    }

    public List<RecordInfo> getRecordInfo() {
        return recordInfo;
    }
}
