/*
 * Builds a DeviceGetUpdateCloudInfo request that pairs an existing order with a replacement
 * service. The order id, device, channel and current service id come from the old order, the new
 * service id from newService, and the country abbreviation from country.
 */
package com.velravik.video.sdk.platform.request;

import com.velravik.video.sdk.platform.constant.Country;
import com.velravik.video.sdk.platform.entity.CloudService;
import com.velravik.video.sdk.platform.entity.HistoryCloudOrder;

public class DeviceGetUpdateCloudInfoRequest extends BaseRequest {

    public Body body;

    public DeviceGetUpdateCloudInfoRequest(int reqId, HistoryCloudOrder oldOrder, CloudService newService, Country country) {
        super(Cmd.DEVICE_GET_UPDATE_CLOUD_INFO, reqId);
        body = new Body();
        body.order_id = oldOrder.getOrderId();
        body.device_id = oldOrder.getDeviceId();
        body.chan_no = oldOrder.getChannel();
        // oldOrder must carry a non-null CloudService, or this dereference throws
        // NullPointerException.
        body.service_id = oldOrder.getCloudService().getId();
        body.new_service_id = newService.getId();
        body.country = country.getAbbr();
    }

    private class Body {
        public String order_id;
        public String device_id;
        public int chan_no;
        public int service_id;
        public int new_service_id;
        public String country;
    }
}
