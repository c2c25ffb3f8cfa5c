package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Session;

public class LoginResult extends PlatformResult {
    private Session session;

    public LoginResult(int requestId) {
        super(requestId, PlatformCmd.login);
    }

    public LoginResult(int requestId, Session session) {
        this(requestId);
        this.session = session;
    }
}
