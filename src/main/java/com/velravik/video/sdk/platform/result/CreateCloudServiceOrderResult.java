/*
 * Carries the order id string from a createCloudServiceOrder reply, with the request id and
 * command kept by PlatformResult.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class CreateCloudServiceOrderResult extends PlatformResult {
    private final String orderId;

    public CreateCloudServiceOrderResult(int requestId, String orderId) {
        super(requestId, PlatformCmd.createCloudServiceOrder);
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
