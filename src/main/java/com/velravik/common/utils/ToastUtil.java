/*
 * Shows toasts from text or a string resource through the application instance, so callers need no
 * Context; the one-argument forms use Toast.LENGTH_SHORT.
 */
package com.velravik.common.utils;

import android.widget.Toast;

import com.velravik.common.BaseApplication;

public class ToastUtil {

    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text, int duration) {
        Toast.makeText(BaseApplication.getInstance(), text, duration).show();
    }

    public static void showToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId, int duration) {
        Toast.makeText(BaseApplication.getInstance(), resId, duration).show();
    }
}
