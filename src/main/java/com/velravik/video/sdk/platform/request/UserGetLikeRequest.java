/*
 * Builds a paged "UserGetLike" request with no payload, so its body is an empty string.
 */
package com.velravik.video.sdk.platform.request;

public class UserGetLikeRequest extends BaseRequest {

    public String body = "";

    public UserGetLikeRequest(int uniqueNo, int pageNo, int pageSize) {
        super("UserGetLike", uniqueNo, pageNo, pageSize);
    }

}
