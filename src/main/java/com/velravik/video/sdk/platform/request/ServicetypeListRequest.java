/*
 * Builds a "ServicetypeList" request whose body carries only an integer query type, passed through
 * unchanged.
 */
package com.velravik.video.sdk.platform.request;

public class ServicetypeListRequest extends BaseRequest {

    public Body body = new Body();

    public ServicetypeListRequest(int uniqueNo, int queryType) {
        super("ServicetypeList", uniqueNo);
        body.query_type = queryType;
    }

    private class Body {
        public int query_type;
    }
}
