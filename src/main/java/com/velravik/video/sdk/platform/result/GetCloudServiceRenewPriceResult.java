/*
 * Carries one Price for the getCloudServiceRenewPrice command. Its shape matches the other two
 * price results; only the recorded command tells them apart.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Price;

public class GetCloudServiceRenewPriceResult extends PlatformResult {
    private final Price price;

    public GetCloudServiceRenewPriceResult(int requestId, Price price) {
        super(requestId, PlatformCmd.getCloudServiceRenewPrice);
        this.price = price;
    }

    public Price getPrice() {
        return price;
    }
}
