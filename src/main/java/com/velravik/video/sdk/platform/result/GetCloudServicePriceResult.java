/*
 * Carries one Price for the getCloudServicePrice command. The renew and update price results have
 * the same shape and differ only in the command they record.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Price;

public class GetCloudServicePriceResult extends PlatformResult {
    private final Price price;

    public GetCloudServicePriceResult(int requestId, Price price) {
        super(requestId, PlatformCmd.getCloudServicePrice);
        this.price = price;
    }

    public Price getPrice() {
        return price;
    }
}
