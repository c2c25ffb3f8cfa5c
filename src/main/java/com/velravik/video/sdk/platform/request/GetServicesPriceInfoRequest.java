/*
 * Builds a GetServicesPriceInfo request asking for the price of one cloud service over a number of
 * months in a country. cloudService and country must be non-null, since both are dereferenced.
 */
package com.velravik.video.sdk.platform.request;

import com.velravik.video.sdk.platform.constant.Country;
import com.velravik.video.sdk.platform.entity.CloudService;

public class GetServicesPriceInfoRequest extends BaseRequest {

    public Body body;

    public GetServicesPriceInfoRequest(int reqId, CloudService cloudService, int monthNum, Country country) {
        super(Cmd.GET_SERVICES_PRICE_INFO, reqId);
        body = new Body();
        body.service_id = cloudService.getId();
        body.time_len = monthNum;
        body.country = country.getAbbr();
    }

    private class Body {
        public int service_id;
        public int time_len;
        public String country;
    }
}
