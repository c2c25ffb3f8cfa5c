/*
 * Maps 0 to PAID and 1 to UNPAID; getPaymentState treats any other number, such as 2, as UNPAID
 * rather than returning null.
 */
package com.velravik.video.sdk.platform.constant;

public enum PaymentState {
    PAID(0),
    UNPAID(1);

    private int num;

    private PaymentState(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static PaymentState getPaymentState(int num) {
        for (PaymentState value : values()) {
            if (value.num == num) {
                return value;
            }
        }
        return UNPAID;
    }
}
