/*
 * Maps the platform's added-state numbers 0, 1 and 2 to constants; getAddType scans all values and
 * returns null for any other number, such as 3.
 */
package com.velravik.video.sdk.platform.constant;

public enum AddType {
    NO_ADDED(0),
    ADDED_BY_ME(1),
    ADDED_BY_OTHER(2);

    private int num;

    private AddType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static AddType getAddType(int num) {
        for (AddType value : values()) {
            if (value.num == num) {
                return value;
            }
        }
        return null;
    }
}
