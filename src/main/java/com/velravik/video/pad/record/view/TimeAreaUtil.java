/*
 * Converts cloud record entries into time-area entries, one per record in the same order.
 */
package com.velravik.video.pad.record.view;

import com.velravik.video.pad.entity.CloudRecordInfo;

import java.util.ArrayList;

public class TimeAreaUtil {
    /**
     * An empty input gives an empty list; a null list throws NullPointerException.
     */
    public static ArrayList<TimeAreaInfo> getTimeAreaInfoList(ArrayList<CloudRecordInfo> cloudRecordInfo) {

        ArrayList<TimeAreaInfo> list = new ArrayList<>();
        for (CloudRecordInfo recordInfo : cloudRecordInfo) {
            TimeAreaInfo timeAreaInfo = new TimeAreaInfo(recordInfo);
            list.add(timeAreaInfo);
        }
        return list;
    }
}
