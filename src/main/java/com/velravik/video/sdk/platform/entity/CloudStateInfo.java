/*
 * Pairs a device id with its cloud state, read from the state key; getCloudState returns a list of
 * these.
 */
package com.velravik.video.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;
import com.velravik.video.sdk.platform.constant.CloudState;

import java.io.Serializable;

public class CloudStateInfo implements Serializable {
    private String deviceId;
    @SerializedName("state")
    private CloudState cloudState;

    public String getDeviceId() {
        return deviceId;
    }

    public CloudState getCloudState() {
        return cloudState;
    }
}
