/*
 * Builds a GetSysPushList request for one device id. itemCount lands in page and loadPage in
 * page_size.
 */
package com.velravik.video.sdk.platform.request;

public class GetSysPushListRequest extends BaseRequest {
    public Body body;

    public GetSysPushListRequest(int requestId, String deviceId, int itemCount, int loadPage) {
        super(Cmd.GET_SYS_PUSH_LIST, requestId, itemCount, loadPage);
        this.body = new Body();
        this.body.device_id = deviceId;
        // A null device id is sent as an empty string.
        if (deviceId == null) {
            this.body.device_id = "";
        }
    }

    private class Body {
        public String device_id;
    }
}
