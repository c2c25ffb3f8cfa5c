/*
 * Maps 0 and 1 to OFF and ON; getWorkState returns null for any other number, such as 2.
 */
package com.velravik.video.sdk.platform.constant;

public enum WorkState {
    OFF(0),
    ON(1);

    private int num;

    private WorkState(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static WorkState getWorkState(int num) {
        for (WorkState value : values()) {
            if (value.num == num) {
                return value;
            }
        }
        return null;
    }
}
