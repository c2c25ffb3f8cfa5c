/*
 * 50 or 60 Hz values for Connection's power frequency commands.
 */
package com.velravik.video.sdk.device.constant;

public enum PowerFrequency {
    _50HZ, _60HZ
}
