/*
 * Builds a "UserDeviceDetailInfo" request; the body holds the single device id, and the base
 * constructor receives no paging values.
 */
package com.velravik.video.sdk.platform.request;

/**
 * 获取设备信息
 */

public class UserDeviceDetailInfoRequest extends BaseRequest {

    public Body body = new Body();

    public UserDeviceDetailInfoRequest(int uniqueNo, String devId) {
        super("UserDeviceDetailInfo", uniqueNo);
        body.device_id = devId;
    }

    private class Body {
        public String device_id;
    }
}
