/*
 * Builds a "UserDeviceDel" request whose body carries only the device id string given by the
 * caller.
 */
package com.velravik.video.sdk.platform.request;

public class UserDeviceDelRequest extends BaseRequest {

    public Body body = new Body();

    public UserDeviceDelRequest(int uniqueNo, String devId) {
        super("UserDeviceDel", uniqueNo);
        body.device_id = devId;
    }

    private class Body {
        public String device_id;
    }
}
