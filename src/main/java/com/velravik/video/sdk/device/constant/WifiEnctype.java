/*
 * Wi-Fi security type, read from scan capability strings and sent to cameras by its name.
 */
package com.velravik.video.sdk.device.constant;

public enum WifiEnctype {
    NONE, WEP, WPA, WPA2;

    /** Reads an Android Wi-Fi capabilities string such as "[WPA2-PSK-CCMP][ESS]". */
    public static WifiEnctype getEnctype(String capabilities) {
        if (capabilities == null) {
            return NONE;
        } else if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
            return WPA2;
        } else if (capabilities.contains("WPA")) {
            return WPA;
        } else if (capabilities.contains("WEP")) {
            return WEP;
        }
        return NONE;
    }
}
