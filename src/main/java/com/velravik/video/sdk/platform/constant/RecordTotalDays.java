/*
 * Lists the day counts setCloudStoragePlan can send, each constant's number being its count;
 * getRecordTotalDays(30) gives DAYS_30, while a number not listed, such as 10, gives null.
 */
package com.velravik.video.sdk.platform.constant;

public enum RecordTotalDays {
    DAYS_7(7),
    DAYS_15(15),
    DAYS_30(30),
    DAYS_60(60),
    DAYS_90(90),
    DAYS_120(120),
    DAYS_180(180);

    private int num;

    private RecordTotalDays(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static RecordTotalDays getRecordTotalDays(int num) {
        for (RecordTotalDays value : values()) {
            if (value.num == num) {
                return value;
            }
        }
        return null;
    }
}
