/*
 * Builds the registration request: BaseRequest gets USER_REG and uniqueNo, and the body takes the
 * user name, password and integer user type exactly as the caller passes them.
 */
package com.velravik.video.sdk.platform.request;

public class UserRegRequest extends BaseRequest {

    public Body body = new Body();

    public UserRegRequest(int uniqueNo, String userName, String userPass, int userType) {
        super(Cmd.USER_REG, uniqueNo);
        body.user_name = userName;
        body.user_pass = userPass;
        body.user_type = userType;
    }

    private class Body {
        public String user_name;
        public String user_pass;
        public int user_type;
    }
}
