/*
 * Builds an IssueAddAtt request that attaches one file to an existing issue. No value is encoded
 * or checked here; the caller supplies the file content as Base64 text along with its MD5.
 */
package com.velravik.video.sdk.platform.request;

public class IssueAddAttRequest extends BaseRequest {

    public Body body;

    public IssueAddAttRequest(int reqId, int issueId, String fileName, String fileBodyBase64, String fileMd5) {
        super(Cmd.ISSUE_ADD_ATT, reqId);
        body = new Body();
        body.issue_id = issueId;
        body.file_name = fileName;
        body.file_body = fileBodyBase64;
        body.file_md5 = fileMd5;
    }

    private class Body {
        public int issue_id;
        public String file_name;
        public String file_body;
        public String file_md5;
    }
}
