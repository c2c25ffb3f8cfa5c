/*
 * Attribute choices for the Osd date and time display.
 */
package com.velravik.video.sdk.device.constant;

public enum OsdDateTimeAttr {
    TRANSPARENCY, FLICKER
}
