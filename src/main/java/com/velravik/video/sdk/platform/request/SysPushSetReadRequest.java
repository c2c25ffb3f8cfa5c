/*
 * Builds a "SysPushSetRead" request whose body carries one integer id, passed through without any
 * check.
 */
package com.velravik.video.sdk.platform.request;

public class SysPushSetReadRequest extends BaseRequest {

    public Body body = new Body();

    public SysPushSetReadRequest(int uniqueNo, int id) {
        super("SysPushSetRead", uniqueNo);
        body.id = id;
    }

    private class Body {
        public int id;
    }
}
