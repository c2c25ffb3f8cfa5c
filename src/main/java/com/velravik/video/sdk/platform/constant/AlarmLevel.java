/*
 * Maps alarm level numbers 1 to 3 to constants; getAlarmLevel returns the matching constant, or
 * null for any other number such as 0.
 */
package com.velravik.video.sdk.platform.constant;

public enum AlarmLevel {
    LOW(1),
    MIDDLE(2),
    HIGH(3);

    private int num;

    private AlarmLevel(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static AlarmLevel getAlarmLevel(int num) {
        for (AlarmLevel value : values()) {
            if (value.num == num) {
                return value;
            }
        }
        return null;
    }
}
