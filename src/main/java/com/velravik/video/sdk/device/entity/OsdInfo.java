/*
 * Mutable settings for the on-screen text drawn over the video. They cover whether the channel
 * name and the date/time are shown, where each is placed as an X/Y pair, the date and time
 * formats, the date/time display attribute, and whether the weekday appears. Every setter stores
 * its value as given, with no null or range check.
 */
package com.velravik.video.sdk.device.entity;

import com.velravik.video.sdk.device.constant.OsdDateFormat;
import com.velravik.video.sdk.device.constant.OsdDateTimeAttr;
import com.velravik.video.sdk.device.constant.OsdTimeFormat;

import java.io.Serializable;

public class OsdInfo implements Serializable {
    /**
     * A new instance starts with every flag false and every coordinate 0.
     */
    private boolean showChannelName;
    private int channelNameX;
    private int channelNameY;
    private boolean showDateTime;
    /**
     * No default is set, so this stays null until setDateFormat is called, unlike the time format
     * and the attribute below.
     */
    private OsdDateFormat dateFormat;
    /**
     * Starts as 24-hour unless it is changed.
     */
    private OsdTimeFormat timeFormat = OsdTimeFormat._24_HOUR;
    /**
     * Starts as TRANSPARENCY unless it is changed.
     */
    private OsdDateTimeAttr dateTimeAttr = OsdDateTimeAttr.TRANSPARENCY;
    /**
     * Coordinates are neither clamped nor validated, so negative or very large values are kept as
     * they are.
     */
    private int dateTimeX;
    private int dateTimeY;
    private boolean showWeek;

    public boolean isShowChannelName() {
        return showChannelName;
    }

    public void setShowChannelName(boolean showChannelName) {
        this.showChannelName = showChannelName;
    }

    public int getChannelNameX() {
        return channelNameX;
    }

    public void setChannelNameX(int channelNameX) {
        this.channelNameX = channelNameX;
    }

    public int getChannelNameY() {
        return channelNameY;
    }

    public void setChannelNameY(int channelNameY) {
        this.channelNameY = channelNameY;
    }

    public boolean isShowDateTime() {
        return showDateTime;
    }

    public void setShowDateTime(boolean showDateTime) {
        this.showDateTime = showDateTime;
    }

    public OsdDateFormat getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(OsdDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public OsdTimeFormat getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(OsdTimeFormat timeFormat) {
        this.timeFormat = timeFormat;
    }

    public OsdDateTimeAttr getDateTimeAttr() {
        return dateTimeAttr;
    }

    public void setDateTimeAttr(OsdDateTimeAttr dateTimeAttr) {
        this.dateTimeAttr = dateTimeAttr;
    }

    public int getDateTimeX() {
        return dateTimeX;
    }

    public void setDateTimeX(int dateTimeX) {
        this.dateTimeX = dateTimeX;
    }

    public int getDateTimeY() {
        return dateTimeY;
    }

    public void setDateTimeY(int dateTimeY) {
        this.dateTimeY = dateTimeY;
    }

    public boolean isShowWeek() {
        return showWeek;
    }

    public void setShowWeek(boolean showWeek) {
        this.showWeek = showWeek;
    }
}
