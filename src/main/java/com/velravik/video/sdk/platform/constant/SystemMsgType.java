/*
 * Maps 1 and 2 to ADD_SHARE and CANEL_SHARE; getSystemMsgType returns null for any other number,
 * such as 0.
 */
package com.velravik.video.sdk.platform.constant;

public enum SystemMsgType {
    ADD_SHARE(1),
    CANEL_SHARE(2);

    private int num;

    private SystemMsgType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static SystemMsgType getSystemMsgType(int num) {
        for (SystemMsgType value : values()) {
            if (value.num == num) {
                return value;
            }
        }
        return null;
    }
}
