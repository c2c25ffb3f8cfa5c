/*
 * Immutable pair of a device id and a channel number, which Session uses to name the targets of
 * cloud state and cloud order commands.
 */
package com.velravik.video.sdk.platform.entity;

import java.io.Serializable;

public class DeviceChannel implements Serializable {
    private final String deviceId;
    private final int channel;

    public DeviceChannel(String deviceId, int channel) {
        this.deviceId = deviceId;
        this.channel = channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getChannel() {
        return channel;
    }
}
