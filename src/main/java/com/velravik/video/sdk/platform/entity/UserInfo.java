/*
 * Carries a user's alias, read from like_name, and photoUrl, read from photo_url under
 * BaseResponse's snake_case rule.
 */
package com.velravik.video.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {
    @SerializedName("like_name")
    private String alias;
    private String photoUrl;

    public String getAlias() {
        return alias;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
