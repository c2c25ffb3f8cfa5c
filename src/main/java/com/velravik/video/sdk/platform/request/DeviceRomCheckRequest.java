/*
 * Builds a DeviceRomCheck request for a list of device ids. The base constructor stores itemCount
 * in page and loadPage in page_size.
 */
package com.velravik.video.sdk.platform.request;

import java.util.List;

public class DeviceRomCheckRequest extends BaseRequest {

    public Body body;

    public DeviceRomCheckRequest(int requestId, List<String> deviceIdList, int itemCount, int loadPage) {
        super(Cmd.DEVICE_ROM_CHECK, requestId, itemCount, loadPage);
        body = new Body();
        body.device_ids = deviceIdList;
    }

    private class Body {
        public List<String> device_ids;
    }
}
