/*
 * Maps EMAIL to 1 and PHONE to 2; regist sends that number with the new account.
 */
package com.velravik.video.sdk.platform.constant;

public enum UserType {
    EMAIL(1),
    PHONE(2);

    private int num;

    private UserType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
