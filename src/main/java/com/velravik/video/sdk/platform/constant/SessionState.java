/*
 * Session states; sessionError sets FORCEDOFF for code 331 and EXPIRE for the others.
 */
package com.velravik.video.sdk.platform.constant;

public enum SessionState {
    ONLINE, EXPIRE, FORCEDOFF
}
