/*
 * Describes one value-added service of a device as getDeviceServicesList returns it: which
 * service, from serviceType, and its state, read from the service_value key.
 */
package com.velravik.video.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;
import com.velravik.video.sdk.platform.constant.DeviceServiceState;
import com.velravik.video.sdk.platform.constant.DeviceServiceType;

import java.io.Serializable;

/**
 * A value-added service of a device (push, cloud storage) and whether it is on.
 */
public class DeviceService implements Serializable {
    private String deviceId;
    private DeviceServiceType serviceType;
    @SerializedName("service_value")
    private DeviceServiceState serviceState;
    private long expireTime;
    private String serviceArg;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public DeviceServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(DeviceServiceType serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * setDeviceService changes a service by sending type and state numbers, not this object, so
     * editing an instance here does not reach the platform.
     */
    public DeviceServiceState getServiceState() {
        return serviceState;
    }

    public void setServiceState(DeviceServiceState serviceState) {
        this.serviceState = serviceState;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setServiceArg(String serviceArg) {
        this.serviceArg = serviceArg;
    }
}
