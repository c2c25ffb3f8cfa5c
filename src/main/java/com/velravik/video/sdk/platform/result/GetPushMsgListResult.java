/*
 * Holds one page of PushMsg entries and a separate total count for the getPushMsgList command. The
 * total is stored independently of the list, so it need not equal the list's size.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.PushMsg;

import java.util.List;

public class GetPushMsgListResult extends PlatformResult {
    private final List<PushMsg> pushMsgList;
    private final int total;

    public GetPushMsgListResult(int requestId, List<PushMsg> pushMsgList, int total) {
        super(requestId, PlatformCmd.getPushMsgList);
        this.pushMsgList = pushMsgList;
        this.total = total;
    }

    public List<PushMsg> getPushMsgList() {
        return pushMsgList;
    }

    public int getTotal() {
        return total;
    }
}
