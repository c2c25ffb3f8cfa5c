/*
 * Play or pause values passed to Connection.recordAction.
 */
package com.velravik.video.sdk.device.constant;

public enum RecordAction {
    PLAY, PAUSE
}
