/*
 * Carries a single RecordTotalDays value for the getCloudStoragePlan command. Unlike most results
 * in this package it holds a constant type rather than an entity.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.RecordTotalDays;

public class GetCloudStoragePlanResult extends PlatformResult {
    private final RecordTotalDays recordTotalDays;

    public GetCloudStoragePlanResult(int requestId, RecordTotalDays recordTotalDays) {
        super(requestId, PlatformCmd.getCloudStoragePlan);
        this.recordTotalDays = recordTotalDays;
    }

    public RecordTotalDays getRecordTotalDays() {
        return recordTotalDays;
    }
}
