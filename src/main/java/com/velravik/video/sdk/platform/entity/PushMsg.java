/*
 * Holds one alarm message with its device and channel, text, optional attachment and recording,
 * times, level and read flag. Gson fills it from a getPushMsgList reply, where several fields come
 * from renamed keys, and the setters let other code fill one field by field; only some fields have
 * getters.
 */
package com.velravik.video.sdk.platform.entity;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velravik.video.sdk.platform.constant.AlarmLevel;
import com.velravik.video.sdk.platform.constant.PushMsgType;
import com.velravik.video.sdk.platform.constant.RecordStoreSite;
import com.velravik.video.sdk.platform.response.BaseResponse;

import java.io.Serializable;

/**
 * An alarm message, from the push channel or the platform's list; times in ms.
 */
public class PushMsg implements Serializable {
    /**
     * msgId is a string here, but setPushMsgRead turns it into an int with Integer.parseInt, so an
     * id that is not a decimal integer, such as "a1", fails there before anything is sent.
     */
    private String msgId;
    private String pushId;
    private String deviceId;
    @SerializedName("chan_no")
    private int channel;
    private String alarmDeviceId;
    private PushMsgType msgType;
    private String msgTitle;
    private String msgBody;
    @SerializedName("att_flag")
    private boolean hasAttachment;
    private String attType;
    private String attPath;
    @SerializedName("record_flag")
    private boolean hasRecord;
    /**
     * start_time and time_len go through BaseResponse.Seconds on reading, as createTime does;
     * alarmTime has no adapter, so it is stored exactly as the reply gives it.
     */
    @SerializedName("start_time")
    @JsonAdapter(BaseResponse.Seconds.class)
    private long recordStartTime;
    @SerializedName("time_len")
    @JsonAdapter(BaseResponse.Seconds.class)
    private long recordTimeLen;
    /**
     * recordSite stays null when the reply has no save_site key, since nothing here gives it a
     * default.
     */
    @SerializedName("save_site")
    private RecordStoreSite recordSite;
    @SerializedName("save_path")
    private String recordPath;
    @JsonAdapter(BaseResponse.Seconds.class)
    private long createTime;
    private long alarmTime;
    private AlarmLevel alarmLevel;
    /**
     * A missing is_read key leaves read at false, so an absent flag reads as unread.
     */
    @SerializedName("is_read")
    private boolean read;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setAlarmDeviceId(String alarmDeviceId) {
        this.alarmDeviceId = alarmDeviceId;
    }

    public PushMsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(PushMsgType msgType) {
        this.msgType = msgType;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public void setAttType(String attType) {
        this.attType = attType;
    }

    public String getAttPath() {
        return attPath;
    }

    public void setAttPath(String attPath) {
        this.attPath = attPath;
    }

    public boolean isHasRecord() {
        return hasRecord;
    }

    public void setHasRecord(boolean hasRecord) {
        this.hasRecord = hasRecord;
    }

    public void setRecordStartTime(long recordStartTime) {
        this.recordStartTime = recordStartTime;
    }

    public void setRecordTimeLen(long recordTimeLen) {
        this.recordTimeLen = recordTimeLen;
    }

    public RecordStoreSite getRecordSite() {
        return recordSite;
    }

    public void setRecordSite(RecordStoreSite recordSite) {
        this.recordSite = recordSite;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setAlarmLevel(AlarmLevel alarmLevel) {
        this.alarmLevel = alarmLevel;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * setRead changes only this object; marking the message read on the platform goes through
     * Session.setPushMsgRead.
     */
    public void setRead(boolean read) {
        this.read = read;
    }
}
