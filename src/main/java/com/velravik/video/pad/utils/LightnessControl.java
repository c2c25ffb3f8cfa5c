package com.velravik.video.pad.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness of one activity's window, 0 to 255. The system setting is not changed.
 */
public class LightnessControl {

    /**
     * The window's own brightness, or the system brightness while the window follows it.
     */
    public static int getLightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness >= 0) {
            return Math.round(brightness * 255);
        }
        return Settings.System.getInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255 / 2);
    }

    public static void setLightness(Activity activity, int lightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // 0 would turn the screen off, so the lowest value is kept just above it.
        lp.screenBrightness = Math.max(lightness, 1) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Lets the window follow the system brightness (and its automatic mode) again.
     */
    public static void restoreAutoBrightness(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(lp);
    }
}
