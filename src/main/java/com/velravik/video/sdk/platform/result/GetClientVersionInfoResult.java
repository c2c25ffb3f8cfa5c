/*
 * Wraps one ClientUpdateInfo for a request and records the getClientVersionInfo command. The
 * constructor fixes the command, so callers pass only the request id and the payload, which is
 * stored without a null check.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.ClientUpdateInfo;

public class GetClientVersionInfoResult extends PlatformResult {
    private final ClientUpdateInfo clientUpdateInfo;

    public GetClientVersionInfoResult(int requestId, ClientUpdateInfo clientUpdateInfo) {
        super(requestId, PlatformCmd.getClientVersionInfo);
        this.clientUpdateInfo = clientUpdateInfo;
    }

    public ClientUpdateInfo getClientUpdateInfo() {
        return clientUpdateInfo;
    }
}
