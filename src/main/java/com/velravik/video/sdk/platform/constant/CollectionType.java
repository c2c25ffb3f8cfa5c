/*
 * Maps 0 and 1 to NOT_COLLECT and COLLECT; setDeviceCollection sends getNum, and getCollectionType
 * treats any other number, such as 5, as NOT_COLLECT.
 */
package com.velravik.video.sdk.platform.constant;

public enum CollectionType {
    NOT_COLLECT(0),
    COLLECT(1);

    private int num;

    private CollectionType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static CollectionType getCollectionType(int num) {
        for (CollectionType value : values()) {
            if (value.num == num) {
                return value;
            }
        }
        return NOT_COLLECT;
    }
}
