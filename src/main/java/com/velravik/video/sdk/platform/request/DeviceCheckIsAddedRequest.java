/*
 * Builds a DeviceCheckIsAdded request carrying a list of device ids. The base constructor stores
 * itemCount in page and lastId in page_size.
 */
package com.velravik.video.sdk.platform.request;

import java.util.List;

public class DeviceCheckIsAddedRequest extends BaseRequest {

    public Body body;

    public DeviceCheckIsAddedRequest(int requestId, List<String> deviceIdList, int itemCount, int lastId) {
        super(Cmd.DEVICE_CHECK_IS_ADDED, requestId, itemCount, lastId);
        body = new Body();
        body.device_ids = deviceIdList;
    }

    private class Body {
        public List<String> device_ids;
    }
}
