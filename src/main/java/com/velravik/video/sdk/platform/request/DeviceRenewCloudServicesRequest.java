/*
 * Builds a DeviceRenewCloudServices request that extends an existing order. The order id, device
 * and channel are read from currentOrder, while the month count and country abbreviation come from
 * the caller.
 */
package com.velravik.video.sdk.platform.request;

import com.velravik.video.sdk.platform.constant.Country;
import com.velravik.video.sdk.platform.entity.HistoryCloudOrder;

public class DeviceRenewCloudServicesRequest extends BaseRequest {

    public Body body;

    public DeviceRenewCloudServicesRequest(int reqId, HistoryCloudOrder currentOrder, int monthNum, Country country) {
        super(Cmd.DEVICE_RENEW_CLOUD_SERVICES, reqId);
        body = new Body();
        // currentOrder and country must be non-null, because both are dereferenced without checks.
        body.order_id = currentOrder.getOrderId();
        body.device_id = currentOrder.getDeviceId();
        body.chan_no = currentOrder.getChannel();
        body.time_len = monthNum;
        body.country = country.getAbbr();
    }


    private class Body {
        public String order_id;
        public String device_id;
        public int chan_no;
        public int time_len;
        public String country;
    }
}
