/*
 * Builds the registration check request, tagged with USER_REG_CHECK and uniqueNo, whose body pairs
 * the user name with the caller's activation code.
 */
package com.velravik.video.sdk.platform.request;

public class UserRegCheckRequest extends BaseRequest {

    public Body body = new Body();

    public UserRegCheckRequest(int uniqueNo, String userName, String activeCode) {
        super(Cmd.USER_REG_CHECK, uniqueNo);
        body.user_name = userName;
        body.active_code = activeCode;
    }

    private class Body {
        public String user_name;
        public String active_code;
    }
}
