/*
 * Builds a paged "UserDevicesShareList" request; the page values go to the base constructor, and
 * the body keeps the caller's device id list by reference.
 */
package com.velravik.video.sdk.platform.request;

import java.util.List;

public class UserDevicesShareListRequest extends BaseRequest {

    public Body body = new Body();

    public UserDevicesShareListRequest(int uniqueNo, List<String> devIds, int pageIdx, int pageSize) {
        super("UserDevicesShareList", uniqueNo, pageIdx, pageSize);
        body.device_ids = devIds;
    }

    private class Body {
        public List<String> device_ids;
    }
}
