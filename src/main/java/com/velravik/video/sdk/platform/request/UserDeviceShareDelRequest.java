/*
 * Builds a "UserDeviceShareDel" request whose body holds only the device id string given by the
 * caller.
 */
package com.velravik.video.sdk.platform.request;

public class UserDeviceShareDelRequest extends BaseRequest {

    public Body body = new Body();

    public UserDeviceShareDelRequest(int uniqueNo, String devId) {
        super("UserDeviceShareDel", uniqueNo);
        body.device_id = devId;
    }

    private class Body {
        public String device_id;
    }
}
