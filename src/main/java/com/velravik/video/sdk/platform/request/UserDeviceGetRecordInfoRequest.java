/*
 * Builds a "UserDeviceGetRecordInfo" request for one device channel at a given time; channelId is
 * stored as chan_no and curTime as a long, without conversion.
 */
package com.velravik.video.sdk.platform.request;

public class UserDeviceGetRecordInfoRequest extends BaseRequest {

    public Body body = new Body();

    public UserDeviceGetRecordInfoRequest(int uniqueNo, String devId, int channelId, long curTime) {
        super("UserDeviceGetRecordInfo", uniqueNo);
        body.device_id = devId;
        body.chan_no = channelId;
        body.cur_time = curTime;
    }

    private class Body {
        public String device_id;
        public int chan_no;
        public long cur_time;
    }
}
