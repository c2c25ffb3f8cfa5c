/*
 * Builds a paged "SensorDeviceList" request; the page values go to the base constructor, while the
 * body keeps the caller's list of center device ids by reference.
 */
package com.velravik.video.sdk.platform.request;

import java.util.List;

public class SensorDeviceListRequest extends BaseRequest {

    public Body body = new Body();

    public SensorDeviceListRequest(int uniqueNo, List<String> centerDevIds, int pageNo, int pageSize) {
        super("SensorDeviceList", uniqueNo, pageNo, pageSize);
        body.center_device_ids = centerDevIds;
    }

    private class Body {
        public List<String> center_device_ids;
    }
}
