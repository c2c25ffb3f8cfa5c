/*
 * Holds one cloud storage order from a getCloudServiceOrderList reply, with its device, channel
 * from chan_no, service, payment state from status, and price; Session passes an order back when
 * asking for upgrade or renewal prices and when creating a follow-on order.
 */
package com.velravik.video.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;
import com.velravik.video.sdk.platform.constant.PaymentState;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A cloud-storage order; serviceTime in days, start and expire time in seconds.
 */
public class HistoryCloudOrder implements Serializable {
    private String orderId;
    private String deviceId;
    @SerializedName("chan_no")
    private int channel;
    @SerializedName("service")
    private CloudService cloudService;
    @SerializedName("status")
    private PaymentState paymentState;
    /**
     * money is a BigDecimal, so an amount such as 9.90 keeps its decimal places exactly.
     */
    @SerializedName("total_fee")
    private BigDecimal money;
    private Price.Currency currency;
    @SerializedName("time_len")
    private int serviceTime;
    private long startTime;
    private long expireTime;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public CloudService getCloudService() {
        return cloudService;
    }

    public void setCloudService(CloudService cloudService) {
        this.cloudService = cloudService;
    }

    public PaymentState getPaymentState() {
        return paymentState;
    }

    /**
     * Builds a fresh Price on each call from money and currency, which it can set because Price's
     * fields are package-private; changing the returned Price leaves this order unchanged.
     */
    public Price getPrice() {
        Price price = new Price();
        price.money = money;
        price.currency = currency;
        return price;
    }

    public int getServiceTime() {
        return serviceTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
