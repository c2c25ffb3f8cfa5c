/*
 * A Wi-Fi network: its SSID, key, encryption type and signal strength.
 */
package com.velravik.video.sdk.device.entity;

import com.velravik.video.sdk.device.constant.WifiEnctype;

import java.io.Serializable;

public class WifiInfo implements Serializable {
    private String ssid;
    private String authKey;
    private WifiEnctype encType;
    private int signalIntensity; // 0..100

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public WifiEnctype getEncType() {
        return encType;
    }

    public void setEncType(WifiEnctype encType) {
        this.encType = encType;
    }

    public int getSignalIntensity() {
        return signalIntensity;
    }

    /**
     * Package-private, so only code in this package can set the strength; outside callers can read
     * it but not change it.
     */
    void setSignalIntensity(int signalIntensity) {
        this.signalIntensity = signalIntensity;
    }
}
