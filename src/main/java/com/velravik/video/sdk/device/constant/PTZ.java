/*
 * STOP plus four move directions, passed to Connection.ptzCtrl.
 */
package com.velravik.video.sdk.device.constant;

public enum PTZ {
    STOP, MOVE_UP, MOVE_DOWN, MOVE_LEFT, MOVE_RIGHT
}
