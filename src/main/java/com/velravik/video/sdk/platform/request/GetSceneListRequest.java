/*
 * Builds a GetSceneList request with an empty-string body and paging left at zero.
 */
package com.velravik.video.sdk.platform.request;

public class GetSceneListRequest extends BaseRequest {
    public String body;

    public GetSceneListRequest(int reqId) {
        super(Cmd.GET_SCENE_LIST, reqId);
        body = "";
    }
}
