/*
 * Builds a GetPushList request for one device id, which is stored even when null. itemCount lands
 * in page and lastId in page_size.
 */
package com.velravik.video.sdk.platform.request;

public class GetPushListRequest extends BaseRequest {
    public Body body;

    public GetPushListRequest(int requestId, String deviceId, int itemCount, int lastId) {
        super(Cmd.GET_PUSH_LIST, requestId, itemCount, lastId);
        this.body = new Body();
        this.body.device_id = deviceId;
    }

    private class Body {
        public String device_id;
    }
}
