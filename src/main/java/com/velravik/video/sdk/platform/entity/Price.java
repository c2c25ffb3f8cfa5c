/*
 * Holds an amount from total_fee and a currency; HistoryCloudOrder fills the package-private
 * fields directly, and Currency.getName gives the constant name, such as "USD".
 */
package com.velravik.video.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class Price implements Serializable {

    public enum Currency {
        CNY, USD;

        public String getName() {
            return name();
        }
    }

    @SerializedName("total_fee")
    BigDecimal money;
    Currency currency;

    public BigDecimal getMoney() {
        return money;
    }

    public Currency getCurrency() {
        return currency;
    }
}
