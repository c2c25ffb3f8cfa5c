/*
 * Maps cloud states 0 to 2 to constants; getCloudState falls back to NOT_SUPPERT for an unknown
 * number, so 7 reads as unsupported and null never comes back.
 */
package com.velravik.video.sdk.platform.constant;

public enum CloudState {
    NOT_OPEN(0),
    OPENED(1),
    NOT_SUPPERT(2);

    private int num;

    private CloudState(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static CloudState getCloudState(int num) {
        for (CloudState value : values()) {
            if (value.num == num) {
                return value;
            }
        }
        return NOT_SUPPERT;
    }
}
