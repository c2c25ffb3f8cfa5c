/*
 * Builds a "UserSetPhoto" request whose body carries the photo string passed in, with no encoding
 * or size check here.
 */
package com.velravik.video.sdk.platform.request;

public class UserSetPhotoRequest extends BaseRequest {

    public Body body = new Body();

    public UserSetPhotoRequest(int uniqueNo, String photBase64) {
        super("UserSetPhoto", uniqueNo);
        body.photo_str = photBase64;
    }

    private class Body {
        public String photo_str;
    }
}
