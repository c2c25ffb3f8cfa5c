// Stand-in for the payment provider of cloud-service orders, which the app has no real one of:
// every payment answers unpaid.
package com.velravik.billing;

import java.math.BigDecimal;

public class PayAgent {
    /**
     * Pays amount for the order; true when the payment went through.
     */
    public static boolean pay(String orderId, BigDecimal amount) {
        return false;
    }
}
