/*
 * Carries one Price for the getCloudServiceUpdatePrice command. A caller holding only a
 * PlatformResult tells it from the other price results by getRequestCommand.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Price;

public class GetCloudServiceUpdatePriceResult extends PlatformResult {
    private final Price price;

    public GetCloudServiceUpdatePriceResult(int requestId, Price price) {
        super(requestId, PlatformCmd.getCloudServiceUpdatePrice);
        this.price = price;
    }

    public Price getPrice() {
        return price;
    }
}
