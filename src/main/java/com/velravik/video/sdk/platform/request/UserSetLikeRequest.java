/*
 * Builds a "UserSetLike" request pairing a device id with an integer active value, both stored in
 * the body as given.
 */
package com.velravik.video.sdk.platform.request;

public class UserSetLikeRequest extends BaseRequest {

    public Body body = new Body();

    public UserSetLikeRequest(int uniqueNo, String devId, int active) {
        super("UserSetLike", uniqueNo);
        body.device_id = devId;
        body.active = active;
    }

    private class Body {
        public String device_id;
        public int active;
    }
}
