/*
 * Builds a "UserLogout" request whose body is just an empty string.
 */
package com.velravik.video.sdk.platform.request;

public class UserLogoutRequest extends BaseRequest {

    public String body = "";

    public UserLogoutRequest(int uniqueNo) {
        super("UserLogout", uniqueNo);
    }

}
