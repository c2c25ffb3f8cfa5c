/*
 * Carries a list of HistoryCloudOrder entries for the getCloudServiceOrderList command.
 * GetCloudServiceCurrentOrderResult holds a single order of the same type; here the list is stored
 * by reference and returned unchanged by its getter.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.HistoryCloudOrder;

import java.util.List;

public class GetCloudServiceOrderListResult extends PlatformResult {
    private final List<HistoryCloudOrder> historyCloudOrderList;

    public GetCloudServiceOrderListResult(int requestId, List<HistoryCloudOrder> historyCloudOrderList) {
        super(requestId, PlatformCmd.getCloudServiceOrderList);
        this.historyCloudOrderList = historyCloudOrderList;
    }

    public List<HistoryCloudOrder> getHistoryCloudOrderList() {
        return historyCloudOrderList;
    }
}
