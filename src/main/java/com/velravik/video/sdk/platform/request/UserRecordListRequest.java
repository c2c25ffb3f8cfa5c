/*
 * Builds a paged "UserRecordList" request for one device channel; paging goes to the base
 * constructor, and the body holds the device id, channel number and a long data time.
 */
package com.velravik.video.sdk.platform.request;

public class UserRecordListRequest extends BaseRequest {

    public Body body = new Body();

    public UserRecordListRequest(int uniqueNo, String devId, int chanNo, long dataTime,
                                 int pageNo, int pageSize) {
        super("UserRecordList", uniqueNo, pageNo, pageSize);
        body.device_id = devId;
        body.chan_no = chanNo;
        body.data_time = dataTime;
    }

    private class Body {
        public String device_id;
        public int chan_no;
        public long data_time;
    }
}
