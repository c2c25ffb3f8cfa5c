/*
 * Maps device type numbers to constants: 0 through 7 run in order, then NVR_DANA jumps to 100;
 * getDeviceType returns null for any unlisted number, such as 8.
 */
package com.velravik.video.sdk.platform.constant;

public enum DeviceType {
    ALL(0),
    IPC(1),
    DVR(2),
    NVR(3),
    DVR_1(4),
    NVR_1(5),
    DVR_2(6),
    NVR_2(7),
    NVR_DANA(100);

    private int num;

    private DeviceType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static DeviceType getDeviceType(int num) {
        for (DeviceType value : values()) {
            if (value.num == num) {
                return value;
            }
        }
        return null;
    }
}
