/*
 * Holds one entry of the getDeviceAddState reply: a device id, its added state from is_added, its
 * online state from online, and owner names.
 */
package com.velravik.video.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;
import com.velravik.video.sdk.platform.constant.AddType;
import com.velravik.video.sdk.platform.constant.OnlineType;

import java.io.Serializable;

/**
 * Whether a device is added to an account, by whom, and whether it is online.
 */
public class DeviceAddState implements Serializable {
    private String deviceId;
    @SerializedName("is_added")
    private AddType addType;
    @SerializedName("online")
    private OnlineType onlineType;
    private String ownerName;
    private String ownerLikeName;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * addType and onlineType can be null when the reply lacks is_added or online, since nothing in
     * this class gives them a default.
     */
    public AddType getAddType() {
        return addType;
    }

    public void setAddType(AddType addType) {
        this.addType = addType;
    }

    public OnlineType getOnlineType() {
        return onlineType;
    }

    public void setOnlineType(OnlineType onlineType) {
        this.onlineType = onlineType;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerLikeName(String ownerLikeName) {
        this.ownerLikeName = ownerLikeName;
    }
}
