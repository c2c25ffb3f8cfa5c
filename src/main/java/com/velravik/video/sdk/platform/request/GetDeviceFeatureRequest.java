/*
 * Builds a GetDeviceFeature request carrying the given device id list as passed, with paging left
 * at zero.
 */
package com.velravik.video.sdk.platform.request;

import java.util.List;

public class GetDeviceFeatureRequest extends BaseRequest {

    public Body body;

    public GetDeviceFeatureRequest(int requestId, List<String> deviceIdList) {
        super(Cmd.GET_DEVICE_FEATURE, requestId);
        body = new Body();
        body.device_ids = deviceIdList;
    }

    private class Body {
        public List<String> device_ids;
    }

}
