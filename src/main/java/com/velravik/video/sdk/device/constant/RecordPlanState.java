/*
 * Closed or open state of a recording plan.
 */
package com.velravik.video.sdk.device.constant;

public enum RecordPlanState {
    CLOSE, OPEN
}
