/*
 * Carries one UserInfo for the getUserInfo command. The command is fixed by the constructor, and
 * the UserInfo is stored as given.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.UserInfo;

public class GetUserInfoResult extends PlatformResult {
    private final UserInfo userInfo;

    public GetUserInfoResult(int requestId, UserInfo userInfo) {
        super(requestId, PlatformCmd.getUserInfo);
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
