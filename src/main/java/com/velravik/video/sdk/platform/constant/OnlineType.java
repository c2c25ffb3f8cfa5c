/*
 * Maps 0 to 2 to OTHER, ONLINE and OFFLINE; getOnlineType falls back to OTHER for an unknown
 * number, so it never returns null.
 */
package com.velravik.video.sdk.platform.constant;

public enum OnlineType {
    OTHER(0),
    ONLINE(1),
    OFFLINE(2);

    private int num;

    private OnlineType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static OnlineType getOnlineType(int num) {
        for (OnlineType value : values()) {
            if (value.num == num) {
                return value;
            }
        }
        return OTHER;
    }
}
