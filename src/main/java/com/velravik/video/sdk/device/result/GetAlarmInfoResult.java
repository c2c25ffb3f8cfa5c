/*
 * Result of the getAlarmInfo command. The constructor fixes the command, so callers pass only the
 * request id and the alarm info, which is stored unchecked.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.AlarmInfo;

public class GetAlarmInfoResult extends DeviceResult {
    private final AlarmInfo alarmInfo;

    public GetAlarmInfoResult(int requestId, AlarmInfo alarmInfo) {
        super(requestId, DeviceCmd.getAlarmInfo);
        this.alarmInfo = alarmInfo;
    }

    public AlarmInfo getAlarmInfo() {
        return alarmInfo;
    }
}
