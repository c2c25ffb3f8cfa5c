/*
 * Builds the forgot-password request by passing USER_FORGOT_PASSWORD and uniqueNo to BaseRequest,
 * with only the user name in its body.
 */
package com.velravik.video.sdk.platform.request;

public class UserForgetPwdRequest extends BaseRequest {

    public Body body = new Body();

    public UserForgetPwdRequest(int uniqueNo, String userName) {
        super(Cmd.USER_FORGOT_PASSWORD, uniqueNo);
        body.user_name = userName;
    }

    private class Body {
        public String user_name;
    }
}
