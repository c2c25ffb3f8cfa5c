/*
 * Holds a single HistoryCloudOrder for the getCloudServiceCurrentOrder command. It uses the same
 * order type that GetCloudServiceOrderListResult carries as a list.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.HistoryCloudOrder;

public class GetCloudServiceCurrentOrderResult extends PlatformResult {
    private final HistoryCloudOrder cloudOrder;

    public GetCloudServiceCurrentOrderResult(int requestId, HistoryCloudOrder cloudOrder) {
        super(requestId, PlatformCmd.getCloudServiceCurrentOrder);
        this.cloudOrder = cloudOrder;
    }

    public HistoryCloudOrder getCloudOrder() {
        return cloudOrder;
    }
}
