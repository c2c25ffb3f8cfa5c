/*
 * Builds a DeviceOrderCloudAdd request for one device channel. It names the service, the number of
 * months and the country, plus an optional earlier order.
 */
package com.velravik.video.sdk.platform.request;

import com.velravik.video.sdk.platform.constant.Country;
import com.velravik.video.sdk.platform.entity.CloudService;
import com.velravik.video.sdk.platform.entity.DeviceChannel;
import com.velravik.video.sdk.platform.entity.HistoryCloudOrder;

public class DeviceOrderCloudAddRequest extends BaseRequest {

    public Body body;

    public DeviceOrderCloudAddRequest(int reqId, DeviceChannel deviceChannel, HistoryCloudOrder historyOrder,
            CloudService cloudService, int monthNum, Country country) {
        super(Cmd.DEVICE_ORDER_CLOUD_ADD, reqId);
        body = new Body();
        // A null historyOrder sends an empty p_orderid. All other arguments must be non-null,
        // since each is dereferenced directly.
        if (historyOrder == null) {
            body.p_orderid = "";
        } else {
            body.p_orderid = historyOrder.getOrderId();
        }
        body.device_id = deviceChannel.getDeviceId();
        body.chan_no = deviceChannel.getChannel();
        body.service_id = cloudService.getId();
        // time_len is the month count exactly as given; it is not converted to any other unit.
        body.time_len = monthNum;
        body.country = country.getAbbr();
    }

    private class Body {
        public String p_orderid;
        public String device_id;
        public int chan_no;
        public int service_id;
        public int time_len;
        public String country;
    }
}
