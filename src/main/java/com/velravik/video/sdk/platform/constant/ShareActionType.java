package com.velravik.video.sdk.platform.constant;

/**
 * num is the share action sent; the public share actions go with the user name "xxxx",
 * CANCEL_ALL_SHARE with "".
 */
public enum ShareActionType {
    ADD_PRIVATE_SHARE(1),
    CANCEL_SHARE(2),
    SET_PUBLIC_SHARE(1),
    CANCEL_PUBLIC_SHARE(2),
    CANCEL_ALL_SHARE(2);

    private int num;

    private ShareActionType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
