/*
 * Builds a GetCloudServices request whose body is an empty string, with paging left at zero.
 */
package com.velravik.video.sdk.platform.request;

public class GetCloudServicesRequest extends BaseRequest {
    public String body = "";

    public GetCloudServicesRequest(int reqId) {
        super(Cmd.GET_CLOUD_SERVICES, reqId);
    }
}
