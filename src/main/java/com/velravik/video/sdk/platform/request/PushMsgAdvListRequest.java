/*
 * Builds a PushMsgAdvList request for a device and a center device. itemCount lands in page and
 * loadPage in page_size.
 */
package com.velravik.video.sdk.platform.request;

public class PushMsgAdvListRequest extends BaseRequest{
    public Body body;

    public PushMsgAdvListRequest(int reqId, String centerDeviceid, String deviceId, int itemCount, int loadPage) {
        super(Cmd.PUSH_MSG_ADV_LIST, reqId, itemCount, loadPage);
        this.body = new Body();
        this.body.device_id = deviceId;
        this.body.center_device_id = centerDeviceid;
        // A null id for either device is sent as an empty string, so neither body field is ever
        // null.
        if(this.body.device_id == null) {
            this.body.device_id = "";
        }
        if (this.body.center_device_id == null) {
            this.body.center_device_id = "";
        }
    }

    private class Body {
        public String device_id;
        public String center_device_id;
    }
}
