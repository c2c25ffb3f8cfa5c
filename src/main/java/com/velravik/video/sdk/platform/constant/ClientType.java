/*
 * Holds one client type, PAD, whose number 3 getClientVersionInfo sends to the platform.
 */
package com.velravik.video.sdk.platform.constant;

public enum ClientType {
    PAD(3);

    private int num;

    private ClientType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
