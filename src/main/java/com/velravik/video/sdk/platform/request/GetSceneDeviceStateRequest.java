/*
 * Builds a GetSceneDeviceState request for one scene id. The base constructor stores itemCount in
 * page and loadPage in page_size.
 */
package com.velravik.video.sdk.platform.request;

public class GetSceneDeviceStateRequest extends BaseRequest {
    public Body body;

    public GetSceneDeviceStateRequest(int requestId, int sceneId, int itemCount, int loadPage) {
        super(Cmd.GET_SCENE_DEVICE_STATE, requestId, itemCount, loadPage);
        body = new Body();
        body.scene_id = sceneId;
    }

    private class Body {
        public int scene_id;
    }
}
