/*
 * Builds a user-info request for one user name, tagged with USER_INFO and the caller's uniqueNo
 * through BaseRequest.
 */
package com.velravik.video.sdk.platform.request;

public class UserInfoRequest extends BaseRequest {

    public Body body = new Body();

    public UserInfoRequest(int uniqueNo, String userName) {
        super(Cmd.USER_INFO, uniqueNo);
        body.user_name = userName;
    }

    private class Body {
        public String user_name;
    }
}
