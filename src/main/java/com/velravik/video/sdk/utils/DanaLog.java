/*
 * Thin wrappers over android.util.Log. The one-argument methods log under the fixed tag "DanaLog",
 * and the two-argument ones use the caller's tag.
 */
package com.velravik.video.sdk.utils;

import android.util.Log;

public class DanaLog {
    private static final String TAG = "DanaLog";

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
