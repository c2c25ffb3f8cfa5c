/*
 * Holds one app type, ANDROID_HD, numbered 3; reLogin stores that number in the session.
 */
package com.velravik.video.sdk.platform.constant;

public enum AppType {
    ANDROID_HD(3);

    private int num;

    private AppType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
