/*
 * Builds the "UserAuth" request: the user name, password and app device id go to base-class
 * setters, while app type, language and location fill the body.
 */
package com.velravik.video.sdk.platform.request;

import com.velravik.video.sdk.platform.constant.AppType;

public class UserAuthRequest extends BaseRequest {

    public Body body = new Body();

    public UserAuthRequest(int uniqueNo, String userName, String userPass,
                           String appDevId, AppType appType, String appLang, String location) {
        super("UserAuth", uniqueNo);
        setSessionKey(userName, userPass);
        setAppDid(appDevId);
        // A null language or location becomes an empty string, so the body never holds null for
        // them; a null appType still throws at getNum.
        if (appLang == null) appLang = "";
        if (location == null) location = "";
        body.app_type = appType.getNum();
        body.app_lang = appLang;
        body.location = location;
    }

    private class Body {
        public int app_type;
        public String app_lang;
        public String location;
    }
}
