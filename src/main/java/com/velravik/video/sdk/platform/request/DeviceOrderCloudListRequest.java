/*
 * Builds a DeviceOrderCloudList request filtered by device channels and a time window. The window
 * is given in milliseconds and sent in whole seconds. The base constructor stores itemCount in
 * page and lastId in page_size.
 */
package com.velravik.video.sdk.platform.request;

import com.velravik.video.sdk.platform.entity.DeviceChannel;

import java.util.ArrayList;
import java.util.List;

public class DeviceOrderCloudListRequest extends BaseRequest {
    public Body body;

    public DeviceOrderCloudListRequest(int reqId, List<DeviceChannel> deviceChannelList, long startTime, long endTime,
            int itemCount, int lastId) {
        super(Cmd.DEVICE_ORDER_CLOUD_LIST, reqId, itemCount, lastId);
        body = new Body();

        // For a null or empty list, both times are sent after integer division by 1000 whatever
        // their sign, and device_inf is an empty list. Example: a startTime of 1500 ms becomes 1
        // s.
        if (deviceChannelList == null || deviceChannelList.size() == 0) {
            body.start_time = startTime / 1000;
            body.end_time = endTime / 1000;
            body.device_inf = new ArrayList<>();
        } else if (deviceChannelList != null) {
            // With channels present, a window with startTime >= 0 and endTime > 0 sends both times
            // in seconds plus one entry per channel. Any other combination except 0/0 matches
            // neither branch, so both times stay 0 and device_inf stays null.
            if (startTime >= 0 && endTime > 0) {
                body.start_time = startTime / 1000;
                body.end_time = endTime / 1000;
                if (deviceChannelList != null && deviceChannelList.size() > 0) {
                    body.device_inf = new ArrayList<Info>();
                    for (DeviceChannel deviceChannel : deviceChannelList) {
                        body.device_inf.add(new Info(deviceChannel.getDeviceId(), deviceChannel.getChannel()));
                    }
                }
            } else if (startTime == 0 && endTime == 0) {
                if (deviceChannelList != null && deviceChannelList.size() > 0) {
                    body.start_time = 0;
                    body.end_time = 0;
                    body.device_inf = new ArrayList<Info>();
                    for (DeviceChannel deviceChannel : deviceChannelList) {
                        body.device_inf.add(new Info(deviceChannel.getDeviceId(), deviceChannel.getChannel()));
                    }
                }
            }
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
        public long start_time;
        public long end_time;
    }
}
