package com.velravik.video.sdk.device.entity;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * nowTime is in seconds; the zone is set as a name or "GMT+08:00" and read back as a TimeZone.
 */
public class TimeInfo implements Serializable {
    private long nowTime;
    private String timeZone;

    public long getNowTime() {
        return nowTime;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public TimeZone getTimeZone() {
        return timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
