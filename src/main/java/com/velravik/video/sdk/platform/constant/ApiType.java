/*
 * Wraps a single constant, VIDEO, carrying the number 1 that getNum returns.
 */
package com.velravik.video.sdk.platform.constant;

public enum ApiType {
    VIDEO(1);

    private int num;

    private ApiType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
