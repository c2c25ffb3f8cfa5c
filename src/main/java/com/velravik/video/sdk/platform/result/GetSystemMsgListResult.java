/*
 * Wraps a list of SystemMsg entries for the getSystemMsgList command. Unlike GetPushMsgListResult,
 * it carries no separate total count.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.SystemMsg;

import java.util.List;

public class GetSystemMsgListResult extends PlatformResult {
    private final List<SystemMsg> systemMsgList;

    public GetSystemMsgListResult(int requestId, List<SystemMsg> systemMsgList) {
        super(requestId, PlatformCmd.getSystemMsgList);
        this.systemMsgList = systemMsgList;
    }

    public List<SystemMsg> getSystemMsgList() {
        return systemMsgList;
    }
}
