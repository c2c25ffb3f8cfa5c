/*
 * Describes one cloud recording in a getCloudRecordList reply; start time and length pass through
 * the BaseResponse.Seconds adapter while being read, and the type comes from the record_type key.
 */
package com.velravik.video.sdk.platform.entity;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velravik.video.sdk.platform.constant.CloudRecordType;
import com.velravik.video.sdk.platform.response.BaseResponse;

import java.io.Serializable;

/**
 * A cloud recording; start time and length in ms.
 */
public class CloudRecord implements Serializable {
    @JsonAdapter(BaseResponse.Seconds.class)
    private long startTime;
    @SerializedName("time_len")
    @JsonAdapter(BaseResponse.Seconds.class)
    private long length;
    @SerializedName("record_type")
    private CloudRecordType type;

    public long getStartTime() {
        return startTime;
    }

    public long getLength() {
        return length;
    }

    public CloudRecordType getType() {
        return type;
    }
}
