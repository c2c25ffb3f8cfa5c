/*
 * Outcome AirLink reports: positive library code, negative code, or deadline reached.
 */
package com.velravik.video.sdk.device.constant;

public enum AirLinkResult {
    SUCCESS, ERROR, TIMEOUT
}
