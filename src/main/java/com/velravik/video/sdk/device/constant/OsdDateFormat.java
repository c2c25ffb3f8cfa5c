/*
 * Day, month and year orders for Osd dates, each also in WORD form.
 */
package com.velravik.video.sdk.device.constant;

public enum OsdDateFormat {
    YYYY_MM_DD, MM_DD_YYYY, DD_MM_YYYY, YYYY_MM_DD_WORD, MM_DD_YYYY_WORD, DD_MM_YYYY_WORD
}
