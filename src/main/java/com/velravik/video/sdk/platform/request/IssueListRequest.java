/*
 * Builds an IssueList request that looks up issues by the given user name, with paging left at
 * zero.
 */
package com.velravik.video.sdk.platform.request;

public class IssueListRequest extends BaseRequest {

    public Body body;

    public IssueListRequest(int reqId, String userName) {
        super(Cmd.ISSUE_LIST, reqId);
        body = new Body();
        body.name = userName;
    }

    private class Body {
        public String name;
    }
}
