/*
 * Builds a "UserDeviceAdd" request whose body holds a device id and a likeName string.
 */
package com.velravik.video.sdk.platform.request;

public class UserDeviceAddRequest extends BaseRequest {

    public Body body = new Body();

    public UserDeviceAddRequest(int uniqueNo, String devId, String likeName) {
        super("UserDeviceAdd", uniqueNo);
        body.device_id = devId;
        body.like_name = likeName;
        // A null likeName is sent as an empty string, while a null device id is left as it is.
        if (body.like_name == null) body.like_name = "";
    }

    private class Body {
        public String device_id;
        public String like_name;
    }
}
