/*
 * Builds a "RecordSet" request holding a device id and a day count; the count is sent as given,
 * with no range check.
 */
package com.velravik.video.sdk.platform.request;

public class RecordSetRequest extends BaseRequest {

    public Body body = new Body();

    public RecordSetRequest(int uniqueNo, String devId, int days) {
        super("RecordSet", uniqueNo);
        body.device_id = devId;
        body.total_days = days;
    }

    private class Body {
        public String device_id;
        public int total_days;
    }
}
