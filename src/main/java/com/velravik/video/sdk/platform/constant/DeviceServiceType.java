/*
 * Maps 1 and 2 to PUSH and CLOUD_STORAGE; setDeviceService sends getNum, while
 * getDeviceServiceType returns null for any other number, including 0.
 */
package com.velravik.video.sdk.platform.constant;

public enum DeviceServiceType {
    PUSH(1),
    CLOUD_STORAGE(2);

    private int num;

    private DeviceServiceType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static DeviceServiceType getDeviceServiceType(int num) {
        for (DeviceServiceType value : values()) {
            if (value.num == num) {
                return value;
            }
        }
        return null;
    }
}
