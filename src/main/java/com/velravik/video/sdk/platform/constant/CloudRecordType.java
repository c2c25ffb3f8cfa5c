/*
 * Maps cloud recording type numbers 1 and 2 to ALARM and PLAN; getCloudRecordType returns null for
 * any other number.
 */
package com.velravik.video.sdk.platform.constant;

public enum CloudRecordType {
    ALARM(1),
    PLAN(2);

    private int num;

    private CloudRecordType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static CloudRecordType getCloudRecordType(int num) {
        for (CloudRecordType value : values()) {
            if (value.num == num) {
                return value;
            }
        }
        return null;
    }
}
