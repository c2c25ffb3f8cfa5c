/*
 * Builds a "ReportDoorBellState" request that pairs a push id with an integer state; both values
 * are placed into the body as given, without checks.
 */
package com.velravik.video.sdk.platform.request;

public class ReportDoorBellStateRequest extends BaseRequest {

    public Body body = new Body();

    public ReportDoorBellStateRequest(int uniqueNo, String pushId, int state) {
        super("ReportDoorBellState", uniqueNo);
        body.push_id = pushId;
        body.state = state;
    }

    private class Body {
        public String push_id;
        public int state;
    }
}
