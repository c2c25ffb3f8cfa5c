/*
 * Declares an enum type that has no constants.
 */
package com.velravik.video.sdk.platform.constant;

public enum NetworkConfigureMethod {
}
