/*
 * Base class for the app's Application: it keeps the running instance in a static field for code
 * that has no Context, and leaves the subclass to supply app-wide duties such as activities, login
 * state, push token, device list and foreground check.
 */
package com.velravik.common;

import android.app.Activity;
import android.app.Application;

import com.velravik.video.pad.entity.Device;

public abstract class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so getInstance returns null until the system has run onCreate.
        instance = this;
    }

    public abstract void finishAllActivity();

    public abstract Activity getLastActivity();

    public abstract String getPushToken();

    public abstract String getLoginStatus();

    public abstract void setLoginStatus(String loginStatus);

    public abstract boolean getShowLoginNotify();

    public abstract void setShowLoginNotify(boolean showLoginNotify);

    public abstract void removeAllDeviceList();

    public abstract boolean runningInForeground();

    public abstract Device getDeviceById(String deviceId);
}
