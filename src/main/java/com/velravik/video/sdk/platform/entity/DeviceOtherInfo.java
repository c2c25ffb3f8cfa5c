/*
 * Holds maker and product details for one device in a getDeviceOtherInfo reply; Gson fills it,
 * taking the maker's shop site, logo path and phone from keys with the fac_ prefix.
 */
package com.velravik.video.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Maker and product of a device; the paths are image URLs.
 */
public class DeviceOtherInfo implements Serializable {
    /**
     * deviceId, facName, photoPath and productCode have setters; the three renamed fac_ fields
     * have getters only, so they change only through deserialization.
     */
    private String deviceId;
    private String facName;
    @SerializedName("fac_mallsite")
    private String facMallSite;
    @SerializedName("fac_logopath")
    private String facLogoPath;
    /**
     * The phone number is a string, so leading zeros and symbols in it are kept.
     */
    @SerializedName("fac_phone")
    private String facPhoneNumber;
    private String photoPath;
    private String productCode;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFacName() {
        return facName;
    }

    public void setFacName(String facName) {
        this.facName = facName;
    }

    public String getFacMallSite() {
        return facMallSite;
    }

    public String getFacLogoPath() {
        return facLogoPath;
    }

    public String getFacPhoneNumber() {
        return facPhoneNumber;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
