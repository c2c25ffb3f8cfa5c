/*
 * Clock style for the Osd time: 12-hour or 24-hour.
 */
package com.velravik.video.sdk.device.constant;

public enum OsdTimeFormat {
    _12_HOUR, _24_HOUR
}
