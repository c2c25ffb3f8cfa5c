/*
 * Recording kind; Connection maps flag 1 to ALARM, anything else to PLAN.
 */
package com.velravik.video.sdk.device.constant;

public enum RecordType {
    ALARM, PLAN
}
