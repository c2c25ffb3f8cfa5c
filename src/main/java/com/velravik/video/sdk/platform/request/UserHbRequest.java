/*
 * Builds a "UserHb" request with an empty string as its body.
 */
package com.velravik.video.sdk.platform.request;

public class UserHbRequest extends BaseRequest {

    public String body = "";

    public UserHbRequest(int uniqueNo) {
        super("UserHb", uniqueNo);
    }

}
