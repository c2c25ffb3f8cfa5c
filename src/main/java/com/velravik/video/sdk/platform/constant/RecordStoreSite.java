/*
 * Maps 1 and 2 to SDCARD and CLOUD; getRecordStoreSite treats any other number, including 0, as
 * CLOUD, so it never returns null.
 */
package com.velravik.video.sdk.platform.constant;

public enum RecordStoreSite {
    SDCARD(1),
    CLOUD(2);

    private int num;

    private RecordStoreSite(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static RecordStoreSite getRecordStoreSite(int num) {
        for (RecordStoreSite value : values()) {
            if (value.num == num) {
                return value;
            }
        }
        return CLOUD;
    }
}
