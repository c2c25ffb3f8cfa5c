/*
 * Serializable pair of detection settings exchanged through Connection's get and set alarm info
 * commands.
 */
package com.velravik.video.sdk.device.entity;

import java.io.Serializable;

public class AlarmInfo implements Serializable {
    /**
     * Kept as plain ints; no range is checked here.
     */
    private int motionDetect;
    private int soundDetect;

    public int getMotionDetect() {
        return motionDetect;
    }

    public void setMotionDetect(int motionDetect) {
        this.motionDetect = motionDetect;
    }

    public int getSoundDetect() {
        return soundDetect;
    }

    public void setSoundDetect(int soundDetect) {
        this.soundDetect = soundDetect;
    }
}
