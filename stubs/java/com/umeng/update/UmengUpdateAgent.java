// Stand-in for the UMeng update SDK's com.umeng.update.UmengUpdateAgent: records the settings and checks in the log, finds no update.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        Log.d(TAG, "setUpdateOnlyWifi " + onlyWifi);
    }

    public static void setDeltaUpdate(boolean delta) {
        Log.d(TAG, "setDeltaUpdate " + delta);
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        Log.d(TAG, "setUpdateAutoPopup " + autoPopup);
    }

    public static void setUpdateUIStyle(int style) {
        Log.d(TAG, "setUpdateUIStyle " + style);
    }

    public static void silentUpdate(Context context) {
        Log.d(TAG, "silentUpdate " + context.getPackageName());
    }

    /**
     * UMeng's update queries its server and may show an update dialog; this one shows none.
     */
    public static void update(Context context) {
        Log.d(TAG, "update " + context.getPackageName());
    }
}
