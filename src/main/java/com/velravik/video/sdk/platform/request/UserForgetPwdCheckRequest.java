/*
 * Builds the forgot-password confirmation request: BaseRequest gets USER_FORGOT_PASSWORD_CHECK and
 * the caller's uniqueNo, and the body holds the user name, new password and activation code.
 */
package com.velravik.video.sdk.platform.request;

public class UserForgetPwdCheckRequest extends BaseRequest {

    public Body body = new Body();

    public UserForgetPwdCheckRequest(int uniqueNo, String userName, String newPass, String activeCode) {
        super(Cmd.USER_FORGOT_PASSWORD_CHECK, uniqueNo);
        body.user_name = userName;
        body.new_pass = newPass;
        body.active_code = activeCode;
    }

    private class Body {
        public String user_name;
        public String new_pass;
        public String active_code;
    }
}
