/*
 * Holds the SD card's total and free size, set once by the package-private constructor; there are
 * no setters, so outside code only reads them.
 */
package com.velravik.video.sdk.device.entity;

import java.io.Serializable;

public class DeviceDetails implements Serializable {
    private long sdcardSize;
    private long sdcardFree;

    DeviceDetails(long sdcardSize, long sdcardFree) {
        this.sdcardSize = sdcardSize;
        this.sdcardFree = sdcardFree;
    }

    public long getSdcardSize() {
        return sdcardSize;
    }

    public long getSdcardFree() {
        return sdcardFree;
    }
}
