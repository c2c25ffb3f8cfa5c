// Stand-in for the Huawei push SDK microKernel logger: writes to the Android log.
package com.huawei.deviceCloud.microKernel.util;

import android.util.Log;

/**
 * Joins all arguments, with no separator, into one log line.
 */
public class EXLogger {
    private static final String TAG = "microKernel";
    private static final EXLogger INSTANCE = new EXLogger();

    public static EXLogger getInstance() {
        return INSTANCE;
    }

    public void d(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public void e(Object... parts) {
        Log.e(TAG, join(parts));
    }

    private static String join(Object[] parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
