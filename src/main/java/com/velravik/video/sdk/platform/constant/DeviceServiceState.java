/*
 * Maps 0 and 1 to CLOSE and OPEN; setDeviceService sends getNum, and getDeviceServiceState returns
 * null for any other number, such as 2.
 */
package com.velravik.video.sdk.platform.constant;

public enum DeviceServiceState {
    CLOSE(0),
    OPEN(1);

    private int num;

    private DeviceServiceState(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static DeviceServiceState getDeviceServiceState(int num) {
        for (DeviceServiceState value : values()) {
            if (value.num == num) {
                return value;
            }
        }
        return null;
    }
}
