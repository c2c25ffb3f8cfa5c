/*
 * Builds a "RecordGet" request whose body names a single device by the id string passed in
 * unchanged.
 */
package com.velravik.video.sdk.platform.request;

public class RecordGetRequest extends BaseRequest {

    public Body body = new Body();

    public RecordGetRequest(int uniqueNo, String devId) {
        super("RecordGet", uniqueNo);
        body.device_id = devId;
    }

    private class Body {
        public String device_id;
    }
}
