/*
 * Holds one system message read from a platform reply body, where BaseResponse's Gson maps the
 * field names without annotations to snake_case keys, so deviceId is read from device_id. The
 * annotations here override that rule: createTime goes through the Seconds adapter, and msg_type
 * and share.action become SystemMsgType values. After parsing, only the read flag can change,
 * through setHasRead.
 */
package com.velravik.video.sdk.platform.entity;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velravik.video.sdk.platform.constant.SystemMsgType;
import com.velravik.video.sdk.platform.response.BaseResponse;

import java.io.Serializable;

/**
 * A system message (a device shared with or taken from the user); createTime in ms.
 */
public class SystemMsg implements Serializable {
    private int id;
    private String deviceId;
    /**
     * The wire gives seconds and Seconds multiplies by 1000, so a value of 12 is stored as 12000.
     */
    @JsonAdapter(BaseResponse.Seconds.class)
    private long createTime;
    @SerializedName("msg_type")
    private SystemMsgType systemMsgType;
    @SerializedName("share")
    private ShareSystemMsg shareMsg;
    /**
     * is_read may arrive as true/false or as a number; BaseResponse's FLAG adapter reads any
     * nonzero number as true.
     */
    @SerializedName("is_read")
    private boolean hasRead;

    /**
     * Share details nested under "share", whose userName and deviceId are read from user_name and
     * device_id.
     */
    public static class ShareSystemMsg implements Serializable {
        private String deviceId;
        @SerializedName("like_name")
        private String deviceAlias;
        private String userName;
        @SerializedName("action")
        private SystemMsgType msgType;

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceAlias() {
            return deviceAlias;
        }

        public String getUserName() {
            return userName;
        }

        public SystemMsgType getMsgType() {
            return msgType;
        }
    }

    public int getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public SystemMsgType getSystemMsgType() {
        return systemMsgType;
    }

    public ShareSystemMsg getShareMsg() {
        return shareMsg;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }
}
