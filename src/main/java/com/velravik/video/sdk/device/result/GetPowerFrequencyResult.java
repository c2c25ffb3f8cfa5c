/*
 * Result of the getPowerFrequency command. The constructor fills in the command, so each instance
 * always reports that command, and it stores the power frequency value as passed.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.PowerFrequency;

public class GetPowerFrequencyResult extends DeviceResult {
    private final PowerFrequency powerFrequency;

    public GetPowerFrequencyResult(int requestId, PowerFrequency powerFrequency) {
        super(requestId, DeviceCmd.getPowerFrequency);
        this.powerFrequency = powerFrequency;
    }

    public PowerFrequency getPowerFrequency() {
        return powerFrequency;
    }
}
