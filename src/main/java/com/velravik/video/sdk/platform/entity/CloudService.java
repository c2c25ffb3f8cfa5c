/*
 * Names a cloud storage service by id and name, read from service_id and service_name; the setters
 * let a caller build one to pass to price and order requests.
 */
package com.velravik.video.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CloudService implements Serializable {
    @SerializedName("service_id")
    private int id;
    @SerializedName("service_name")
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
