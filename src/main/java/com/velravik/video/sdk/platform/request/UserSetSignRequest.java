/*
 * Builds a "UserSetSign" request whose body holds the sign text as given; a null value is kept.
 */
package com.velravik.video.sdk.platform.request;

public class UserSetSignRequest extends BaseRequest {

    public Body body = new Body();

    public UserSetSignRequest(int uniqueNo, String signText) {
        super("UserSetSign", uniqueNo);
        body.sign_text = signText;
    }

    private class Body {
        public String sign_text;
    }
}
