/*
 * Adds default-value reads and key removals on top of the common BasePrefs, for both its mPrefs
 * store and its mGlobalPrefs store. Each write uses apply, which returns before the data reaches
 * disk.
 */
package com.velravik.video.pad.preference;

import android.content.Context;

public abstract class BasePrefs extends com.velravik.common.preference.BasePrefs {

    public BasePrefs(Context context) {
        super(context);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * remove deletes a key of any type, not only an int.
     */
    public void removeInt(String key) {
        mPrefs.edit().remove(key).apply();
    }

    public void putGlobalBoolean(String key, boolean value) {
        mGlobalPrefs.edit().putBoolean(key, value).apply();
    }

    public boolean getGlobalBoolean(String key) {
        return getGlobalBoolean(key, false);
    }

    public boolean getGlobalBoolean(String key, boolean defValue) {
        return mGlobalPrefs.getBoolean(key, defValue);
    }

    public void removeGlobalBoolean(String key) {
        mGlobalPrefs.edit().remove(key).apply();
    }
}
