/*
 * Builds a request whose base name is "SensorDeviceState", which differs from the class name, with
 * a body holding the caller's device id list by reference.
 */
package com.velravik.video.sdk.platform.request;

import java.util.List;

public class SensorDeviceStatetRequest extends BaseRequest {

    public Body body = new Body();

    public SensorDeviceStatetRequest(int uniqueNo, List<String> devIds) {
        super("SensorDeviceState", uniqueNo);
        body.device_ids = devIds;
    }

    private class Body {
        public List<String> device_ids;
    }
}
