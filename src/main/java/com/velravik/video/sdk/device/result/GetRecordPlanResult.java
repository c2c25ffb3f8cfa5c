/*
 * Result of the getRecordPlan command. The plan list is stored by reference, so getRecordPlan
 * returns the same list the creator passed, not a copy.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.RecordPlan;

import java.util.List;

public class GetRecordPlanResult extends DeviceResult {
    private final List<RecordPlan> recordPlan;

    public GetRecordPlanResult(int requestId, List<RecordPlan> recordPlan) {
        super(requestId, DeviceCmd.getRecordPlan);
        this.recordPlan = recordPlan;
    }

    public List<RecordPlan> getRecordPlan() {
        return recordPlan;
    }
}
