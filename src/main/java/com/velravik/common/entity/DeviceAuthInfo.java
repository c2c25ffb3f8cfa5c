/*
 * Serializable holder of a device id, name and password, all set once in the constructor and with
 * no getters.
 */
package com.velravik.common.entity;

import java.io.Serializable;

public class DeviceAuthInfo implements Serializable {
    private String deviceId;
    private String name;
    private String pwd;

    public DeviceAuthInfo(String deviceId, String name, String pwd) {
        this.deviceId = deviceId;
        this.name = name;
        this.pwd = pwd;
    }
}
