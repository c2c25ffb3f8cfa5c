/*
 * Places one cloud recording on a 24-hour timeline as millisecond offsets from the local midnight
 * of its start day. The end is cut at DAY.
 */
package com.velravik.video.pad.record.view;

import com.velravik.video.pad.entity.CloudRecordInfo;
import com.velravik.video.sdk.device.constant.RecordType;

import java.util.Calendar;

/**
 * The part of the day one recording covers, in milliseconds since local midnight of its start.
 */
public class TimeAreaInfo {
    static final long DAY = 24 * 60 * 60 * 1000L;

    final long start;
    final long end;
    final RecordType type;

    public TimeAreaInfo(CloudRecordInfo info) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(info.getStartTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        start = info.getStartTime() - calendar.getTimeInMillis();
        // A recording crossing midnight is clipped: a 23:30 start (84,600,000) plus one hour gives
        // 88,200,000, kept at 86,400,000.
        end = Math.min(start + info.getTimeLen(), DAY);
        type = info.getRecordType();
    }
}
