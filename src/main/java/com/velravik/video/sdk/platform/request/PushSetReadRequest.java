/*
 * Builds a PushSetRead request that carries one message id, with paging left at zero.
 */
package com.velravik.video.sdk.platform.request;

public class PushSetReadRequest extends BaseRequest {
    public Body body;

    public PushSetReadRequest(int requestId, int msg_id) {
        super(Cmd.PUSH_SET_READ, requestId);
        this.body = new Body();
        this.body.msg_id = msg_id;
    }

    private class Body {
        public int msg_id;
    }

}
