/*
 * Holds the version check reply that getClientVersionInfo wraps in its result, read by Gson from
 * the keys soft_ver, downurl and file_md5 and exposed through getters only.
 */
package com.velravik.video.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A newer client version: updateInfo is the URL of its package.
 */
public class ClientUpdateInfo implements Serializable {
    @SerializedName("soft_ver")
    private String version;
    @SerializedName("downurl")
    private String updateInfo;
    @SerializedName("file_md5")
    private String fileMD5;

    public String getVersion() {
        return version;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public String getFileMD5() {
        return fileMD5;
    }
}
