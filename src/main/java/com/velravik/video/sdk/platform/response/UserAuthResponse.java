/*
 * Plain data holder with a single public user_id string field and no accessors or checks.
 */
package com.velravik.video.sdk.platform.response;

public class UserAuthResponse {
    public String user_id;
}
