/*
 * Builds a DeviceGetCloudState request whose body lists one device-id and channel pair per
 * DeviceChannel, in the list's order.
 */
package com.velravik.video.sdk.platform.request;

import com.velravik.video.sdk.platform.entity.DeviceChannel;

import java.util.ArrayList;
import java.util.List;

public class DeviceGetCloudStateRequest extends BaseRequest {

    public Body body;

    public DeviceGetCloudStateRequest(int reqId, List<DeviceChannel> deviceChannelList) {
        super(Cmd.DEVICE_GET_CLOUD_STATE, reqId);
        body = new Body();
        body.device_inf = new ArrayList<Info>();
        // The list must not be null; an empty list yields an empty device_inf. Each entry takes
        // the id and channel at construction time, so later changes to the DeviceChannel objects
        // are not reflected.
        for (DeviceChannel deviceChannel : deviceChannelList) {
            body.device_inf.add(new Info(deviceChannel.getDeviceId(), deviceChannel.getChannel()));
        }
    }

    private class Info {
        public String device_id;
        public int chan_no;

        public Info(String deviceId, int channel) {
            this.device_id = deviceId;
            this.chan_no = channel;
        }
    }

    private class Body {
        public List<Info> device_inf;
    }

}
