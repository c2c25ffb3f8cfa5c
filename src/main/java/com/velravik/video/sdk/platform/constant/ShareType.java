/*
 * Maps 0 to 2 to NONE, PUBLIC and PRIVATE; getShareType falls back to NONE for any other number,
 * so it never returns null.
 */
package com.velravik.video.sdk.platform.constant;

public enum ShareType {
    NONE(0),
    PUBLIC(1),
    PRIVATE(2);

    private int num;

    private ShareType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static ShareType getShareType(int num) {
        for (ShareType value : values()) {
            if (value.num == num) {
                return value;
            }
        }
        return NONE;
    }
}
