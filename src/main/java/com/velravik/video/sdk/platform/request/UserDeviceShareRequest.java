/*
 * Builds a "UserDeviceShare" request whose body is a list of share entries, though the constructor
 * always adds exactly one.
 */
package com.velravik.video.sdk.platform.request;

import java.util.ArrayList;
import java.util.List;

public class UserDeviceShareRequest extends BaseRequest {

    public Body body = new Body();

    public UserDeviceShareRequest(int uniqueNo, String devId, String userName, int action) {
        super("UserDeviceShare", uniqueNo);
        // Each entry ties a device id, a user name and an integer action together; none of them is
        // checked for null or range.
        Share share = new Share();
        share.device_id = devId;
        share.user_name = userName;
        share.action = action;
        body.shares.add(share);
    }

    private class Body {
        public List<Share> shares = new ArrayList<>();
    }

    private class Share {
        public String device_id;
        public String user_name;
        public int action;
    }
}
