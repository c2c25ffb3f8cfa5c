/*
 * Builds a "QueryA" request whose body carries a list of domain names, kept as the caller's own
 * list reference.
 */
package com.velravik.video.sdk.platform.request;

import java.util.List;

public class QueryARequest extends BaseRequest {

    public Body body = new Body();

    public QueryARequest(int uniqueNo, List<String> name) {
        super("QueryA", uniqueNo);
        body.domain_name = name;
    }

    private class Body {
        public List<String> domain_name;
    }
}
