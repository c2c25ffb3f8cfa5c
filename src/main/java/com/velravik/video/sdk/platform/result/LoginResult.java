/*
 * Keeps the Session of a login under the login command and builds a session key string from it
 * with MD5Util and the SDK's API type.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.utils.MD5Util;

public class LoginResult extends PlatformResult {
    private Session session;

    public LoginResult(int requestId) {
        super(requestId, PlatformCmd.login);
    }

    public LoginResult(int requestId, Session session) {
        this(requestId);
        this.session = session;
    }

    /** This login's key in the form requests carry: account, MD5 over the password, API type. */
    public String getSessionKey() {
        // The hash input is the command's string form followed by the password, and the three
        // parts are joined with single spaces. session must be set, so a result built with the
        // one-argument constructor throws NullPointerException here.
        return session.getUsername() + " " + MD5Util.MD5Hash(getRequestCommand() + session.getPassword()) + " "
                + Velravik.getApiType().getNum();
    }
}
