/*
 * Builds a "UserSetLikeName" request whose body holds one likeName string; a null value is not
 * replaced here.
 */
package com.velravik.video.sdk.platform.request;

public class UserSetLikeNameRequest extends BaseRequest {

    public Body body = new Body();

    public UserSetLikeNameRequest(int uniqueNo, String likeName) {
        super("UserSetLikeName", uniqueNo);
        body.like_name = likeName;
    }

    private class Body {
        public String like_name;
    }
}
