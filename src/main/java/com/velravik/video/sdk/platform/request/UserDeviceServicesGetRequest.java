/*
 * Builds a "UserDeviceServicesGet" request whose body carries the single device id, with no paging
 * values passed.
 */
package com.velravik.video.sdk.platform.request;

public class UserDeviceServicesGetRequest extends BaseRequest {

    public Body body = new Body();

    public UserDeviceServicesGetRequest(int uniqueNo, String devId) {
        super("UserDeviceServicesGet", uniqueNo);
        body.device_id = devId;
    }

    private class Body {
        public String device_id;
    }
}
