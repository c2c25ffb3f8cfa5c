/*
 * Builds a "SetSceneDeviceState" request by flattening a scene and its per-device work states into
 * plain ids and numbers for the body.
 */
package com.velravik.video.sdk.platform.request;

import com.velravik.video.sdk.platform.entity.Scene;
import com.velravik.video.sdk.platform.entity.SceneDeviceWorkState;

import java.util.ArrayList;
import java.util.List;

public class SetSceneDeviceStateRequest extends BaseRequest {

    public Body body = new Body();

    public SetSceneDeviceStateRequest(int uniqueNo, Scene scene, List<SceneDeviceWorkState> hearts) {
        super("SetSceneDeviceState", uniqueNo);
        // A null scene throws a NullPointerException here and a null hearts list throws at the
        // loop; an empty list yields an empty device_info list.
        body.scene_id = scene.getId();
        body.device_info = new ArrayList<>();
        for (SceneDeviceWorkState workState : hearts) {
            DeviceInfo info = new DeviceInfo();
            info.device_id = workState.getDeviceId();
            // Stores the work state's numeric code rather than the state object, so each entry
            // holds only a string and an int.
            info.device_state = workState.getWorkState().getNum();
            body.device_info.add(info);
        }
    }

    private class Body {
        public int scene_id;
        public List<DeviceInfo> device_info;
    }

    private class DeviceInfo {
        public String device_id;
        public int device_state;
    }
}
