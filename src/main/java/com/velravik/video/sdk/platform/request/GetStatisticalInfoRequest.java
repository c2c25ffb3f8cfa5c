/*
 * Builds a GetStatisticalInfo request for a list of device ids, with paging left at zero.
 */
package com.velravik.video.sdk.platform.request;

import java.util.ArrayList;
import java.util.List;

public class GetStatisticalInfoRequest extends BaseRequest {
    public Body body;

    public GetStatisticalInfoRequest(int reqId, List<String> deviceIdList) {
        super(Cmd.GET_STATISTICAL_INFO, reqId);
        body = new Body();
        body.device_ids = deviceIdList;
        // A null list is replaced by an empty one, so device_ids is never null.
        if (body.device_ids == null) {
            body.device_ids = new ArrayList<String>();
        }
    }

    private class Body {
        public List<String> device_ids;
    }
}
