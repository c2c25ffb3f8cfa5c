/*
 * Holds one recording's device id, channel, start, length and record type. CustomerScrollView
 * hands lists of these to TimeAreaUtil, which builds the bars it draws.
 */
package com.velravik.video.pad.entity;

import com.velravik.video.sdk.device.constant.RecordType;

/**
 * One recording on the playback timeline (SD card or cloud). Times are epoch milliseconds.
 */
public class CloudRecordInfo {
    /**
     * Device id and channel are set only through the full constructor and have no accessors here;
     * the no-argument constructor leaves them null and 0.
     */
    private String deviceId;
    private int channel;
    private long startTime;
    private long timeLen;
    private RecordType recordType;

    public CloudRecordInfo() {
    }

    public CloudRecordInfo(String deviceId, int channel, long startTime, long timeLen, RecordType recordType) {
        this.deviceId = deviceId;
        this.channel = channel;
        this.startTime = startTime;
        this.timeLen = timeLen;
        this.recordType = recordType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(long timeLen) {
        this.timeLen = timeLen;
    }

    public RecordType getRecordType() {
        return recordType;
    }

    public void setRecordType(RecordType recordType) {
        this.recordType = recordType;
    }
}
