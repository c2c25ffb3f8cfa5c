/*
 * Builds a "UserDeviceEdit" request with a device id and likeName, using the same body shape as
 * UserDeviceAddRequest.
 */
package com.velravik.video.sdk.platform.request;

/**
 * 修改设备
 */

public class UserDeviceEditRequest extends BaseRequest {

    public Body body = new Body();

    public UserDeviceEditRequest(int uniqueNo, String devId, String likeName) {
        super("UserDeviceEdit", uniqueNo);
        body.device_id = devId;
        body.like_name = likeName;
        // A null likeName becomes an empty string, so like_name is never null after construction.
        if (body.like_name == null) body.like_name = "";
    }

    private class Body {
        public String device_id;
        public String like_name;
    }
}
