/*
 * Builds a "SetScene" request whose body holds only the integer scene id passed in.
 */
package com.velravik.video.sdk.platform.request;

public class SetSceneRequest extends BaseRequest {

    public Body body = new Body();

    public SetSceneRequest(int uniqueNo, int sceneId) {
        super("SetScene", uniqueNo);
        body.scene_id = sceneId;
    }

    private class Body {
        public int scene_id;
    }
}
