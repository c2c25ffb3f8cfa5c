/*
 * Builds a DeviceInfo request whose body holds the given device id list as passed, with paging
 * left at zero.
 */
package com.velravik.video.sdk.platform.request;

import java.util.List;

public class DeviceInfoRequest extends BaseRequest {
    public Body body;

    public DeviceInfoRequest(int reqId, List<String> deviceIdList) {
        super(Cmd.DEVICE_INFO, reqId);
        body = new Body();
        body.device_ids = deviceIdList;
    }

    private class Body {
        public List<String> device_ids;
    }
}
