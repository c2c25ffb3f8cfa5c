/*
 * Carries what getCloudRecordPlayInfo returns for each playable recording; Gson fills the fields,
 * two of them from secret_id and secret_key, and the getters read them back.
 */
package com.velravik.video.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Where a cloud recording is and the keys to read it (UserDeviceGetRecordInfo: bucket, file_id,
 * pos_offset, video_type, audio_type, secret_id, secret_key), as jni.CloudPlayback takes them.
 */
public class CloudRecordPlayInfo implements Serializable {
    /**
     * Fields are protected and have no setters, so only deserialization, this package or a
     * subclass can set them.
     */
    protected int cloudType;
    @SerializedName("secret_id")
    protected String accessId;
    @SerializedName("secret_key")
    protected String accessKey;
    protected String host;
    protected String bucket;
    protected String fileId;
    /**
     * posOffset is a long, so offsets past the int range still fit.
     */
    protected long posOffset;
    protected int videoType;
    protected int audioType;

    public int getCloudType() {
        return cloudType;
    }

    public String getAccessId() {
        return accessId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getHost() {
        return host;
    }

    public String getBucket() {
        return bucket;
    }

    public String getFileId() {
        return fileId;
    }

    public long getPosOffset() {
        return posOffset;
    }

    public int getVideoType() {
        return videoType;
    }

    public int getAudioType() {
        return audioType;
    }
}
