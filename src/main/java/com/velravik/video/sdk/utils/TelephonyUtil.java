package com.velravik.video.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class TelephonyUtil {

    /** The Android id, or, without a context or id, a digest of the build fingerprint. */
    public static String getDeviceId(Context context) {
        String id = context == null ? null : Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? MD5Util.MD5Hash(Build.FINGERPRINT + Build.MODEL) : id;
    }
}
