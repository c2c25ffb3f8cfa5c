/*
 * Holds only an id number, read through getId; it has no setter.
 */
package com.velravik.video.sdk.platform.entity;

import java.io.Serializable;

public class Scene implements Serializable {
    private int id;

    public int getId() {
        return id;
    }
}
