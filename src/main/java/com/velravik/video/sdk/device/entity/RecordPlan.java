/*
 * A recording schedule entry: an id, start and end times kept as plain strings, the weekdays it
 * applies to, and whether it is on.
 */
package com.velravik.video.sdk.device.entity;

import com.velravik.video.sdk.device.constant.RecordPlanState;

import java.io.Serializable;

public class RecordPlan implements Serializable {
    private int id;
    private String startTime;
    private String endTime;
    /**
     * Holds seven flags, all false at first. setWeek replaces the array without checking its
     * length. getWeek returns the live array, so writing into it changes this plan.
     */
    private boolean[] week = new boolean[7];
    /**
     * A new plan is closed until setStatus changes it.
     */
    private RecordPlanState status = RecordPlanState.CLOSE;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean[] getWeek() {
        return week;
    }

    public void setWeek(boolean[] week) {
        this.week = week;
    }

    public RecordPlanState getStatus() {
        return status;
    }

    public void setStatus(RecordPlanState status) {
        this.status = status;
    }
}
