package com.velravik.video.hd.pad;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
