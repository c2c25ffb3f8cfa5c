/*
 * Puts typed put, get and remove calls over two SharedPreferences files, and subclasses only name
 * the module file. Every write uses apply(), so the change reaches memory at once and reaches disk
 * in the background.
 */
package com.velravik.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain keys go to the file named by getModuleName(); "Global" keys go to one app-wide file.
 */
public abstract class BasePrefs {
    protected SharedPreferences mPrefs;
    protected SharedPreferences mGlobalPrefs;

    public BasePrefs(Context context) {
        // getModuleName() runs inside the base constructor, before any subclass field is assigned,
        // so it must return its name without using subclass state.
        mPrefs = context.getSharedPreferences(getModuleName(), Context.MODE_PRIVATE);
        mGlobalPrefs = context.getSharedPreferences("global_prefs", Context.MODE_PRIVATE);
    }

    protected abstract String getModuleName();

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // An absent key reads as an empty string, the same as a stored empty value.
        return mPrefs.getString(key, "");
    }

    public void removeString(String key) {
        mPrefs.edit().remove(key).apply();
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mPrefs.getBoolean(key, false);
    }

    /**
     * Same as removeString: remove() drops the key whatever type its value has.
     */
    public void removeBoolean(String key) {
        mPrefs.edit().remove(key).apply();
    }

    public void putGlobalString(String key, String value) {
        mGlobalPrefs.edit().putString(key, value).apply();
    }

    public String getGlobalString(String key) {
        return mGlobalPrefs.getString(key, "");
    }

    public void removeGlobalString(String key) {
        mGlobalPrefs.edit().remove(key).apply();
    }
}
