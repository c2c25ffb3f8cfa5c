/*
 * Builds a "UserDelCloudService" request naming a device id and channel number, both placed in the
 * body as given.
 */
package com.velravik.video.sdk.platform.request;

public class UserDelCloudServiceRequest extends BaseRequest {

    public Body body = new Body();

    public UserDelCloudServiceRequest(int uniqueNo, String devId, int chanNo) {
        super("UserDelCloudService", uniqueNo);
        body.device_id = devId;
        body.chan_no = chanNo;
    }

    private class Body {
        public String device_id;
        public int chan_no;
    }
}
