package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

/**
 * The caller's request id and the command; errorCode is the server code of a failed command.
 */
public class PlatformResult {
    private final int requestId;
    private final PlatformCmd requestCommand;
    private int errorCode;

    public PlatformResult(int requestId, PlatformCmd requestCommand) {
        this.requestId = requestId;
        this.requestCommand = requestCommand;
    }

    public int getRequestId() {
        return requestId;
    }

    public PlatformCmd getRequestCommand() {
        return requestCommand;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
