/*
 * Base of the typed results. It pairs the request id with the command it answered, both final from
 * construction; each subclass adds the payload.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class DeviceResult {
    private final int requestId;
    private final DeviceCmd requestCommand;

    public DeviceResult(int requestId, DeviceCmd requestCommand) {
        this.requestId = requestId;
        this.requestCommand = requestCommand;
    }

    public int getRequestId() {
        return requestId;
    }

    public DeviceCmd getRequestCommand() {
        return requestCommand;
    }
}
