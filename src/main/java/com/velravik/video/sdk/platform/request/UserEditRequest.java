/*
 * Builds a "UserEdit" request whose body carries the new password string exactly as passed in.
 */
package com.velravik.video.sdk.platform.request;

public class UserEditRequest extends BaseRequest {

    public Body body = new Body();

    public UserEditRequest(int uniqueNo, String newPass) {
        super("UserEdit", uniqueNo);
        body.new_pass = newPass;
    }

    private class Body {
        public String new_pass;
    }
}
