/*
 * One recording entry: a start time, a length and the kind of recording. All three are fixed by
 * the package-private constructor and only read afterward.
 */
package com.velravik.video.sdk.device.entity;

import com.velravik.video.sdk.device.constant.RecordType;

import java.io.Serializable;

public class RecordInfo implements Serializable {
    private long startTime;
    private long length;
    private RecordType recordType;

    RecordInfo(long startTime, long length, RecordType recordType) {
        this.startTime = startTime;
        this.length = length;
        this.recordType = recordType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getLength() {
        return length;
    }

    public RecordType getRecordType() {
        return recordType;
    }
}
