/*
 * Builds a paged "RecordList" request for one device channel; page number and size go to the base
 * constructor, and the device id and channel number go into the body.
 */
package com.velravik.video.sdk.platform.request;

public class RecordListRequest extends BaseRequest {

    public Body body = new Body();

    public RecordListRequest(int uniqueNo, String devId, int chanNo, int pageNo, int pageSize) {
        super("RecordList", uniqueNo, pageNo, pageSize);
        body.device_id = devId;
        body.chan_no = chanNo;
    }

    private class Body {
        public String device_id;
        public int chan_no;
    }
}
