// Stand-in for the payment provider of cloud-service orders, which the app has no real one of:
// every payment answers unpaid. Only a test's own call to setPaid changes the answer.
package com.velravik.billing;

import java.math.BigDecimal;

public class PayAgent {
    private static boolean sPaid;

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /**
     * Pays amount for the order; true when the payment went through.
     */
    public static boolean pay(String orderId, BigDecimal amount) {
        return sPaid;
    }
}
