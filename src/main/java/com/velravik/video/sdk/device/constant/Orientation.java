/*
 * Orientation values carried by Connection's get and set orientation commands.
 */
package com.velravik.video.sdk.device.constant;

public enum Orientation {
    UPRIGHT, HORIZONTAL, VERTICAL, TURN180
}
