/*
 * Persists login details, per-device credentials and screen-brightness settings for the "global"
 * preference module on top of BasePrefs. Account-related values go through the
 * getGlobalString/putGlobalString family, while device credentials and screen values use
 * getString/putString and getInt/putInt. Keys come from GlobalPrefsKey, and some are combined with
 * an account name or device id so each account or device gets its own entry. Callers normally
 * reach one shared instance through getPreferences.
 */
package com.velravik.common.preference;

import android.content.Context;
import android.text.TextUtils;

import com.velravik.common.entity.DeviceAuthInfo;

public class GlobalPrefs extends BasePrefs{
    /**
     * Shared instance, created by the first getPreferences call and returned by every later one.
     */
    private static GlobalPrefs mInstance;
    /**
     * Only the first call's Context builds the instance; contexts passed to later calls are not
     * used.
     */
    public static GlobalPrefs getPreferences(Context context){
        if(mInstance == null){
            mInstance = new GlobalPrefs(context);
        }
        return mInstance;
    }

    public GlobalPrefs(Context context) {
        super(context);
    }
    @Override
    protected String getModuleName() {
        return "global";
    }

    public void putHistoryAccountName(String accountName){
        putGlobalString(GlobalPrefsKey.KEY_LOGIN_ACCOUNT_NAME, accountName);
    }

    public String getHistoryAccountName(){
        return getGlobalString(GlobalPrefsKey.KEY_LOGIN_ACCOUNT_NAME);
    }

    /**
     * The key is the account name plus "_pwd", so "user1" is stored under "user1_pwd";
     * getAccountPwd and removeAccountPwd must build the same key.
     */
    public void putAccountPwd(String accountName, String password){
        putGlobalString(accountName + "_pwd", password);
    }

    public String getAccountPwd(String accountName){
        return getGlobalString(accountName + "_pwd");
    }

    public void removeAccountPwd(String accountName){
        removeGlobalString(accountName + "_pwd");
    }

    public void putLastLoginAccountName(String accountName){
        putGlobalString(GlobalPrefsKey.KEY_LAST_LOGIN_ACCOUNT_NAME, accountName);
    }

    public String getLastLoginAccountName(){
        return getGlobalString(GlobalPrefsKey.KEY_LAST_LOGIN_ACCOUNT_NAME);
    }

    public String getLoginAccount() {
        return getGlobalString(GlobalPrefsKey.KEY_LOCAL_LOGIN);
    }

    public void putLoginAccount(String localAcc) {
        putGlobalString(GlobalPrefsKey.KEY_LOCAL_LOGIN, localAcc);
    }

    public void removeLoginAccount() {

        removeGlobalString(GlobalPrefsKey.KEY_LOCAL_LOGIN);
    }


    /**
     * Each value's key is a GlobalPrefsKey prefix followed by the device id, so one device's name
     * and password sit under two separate entries.
     */
    public void putDeviceAuthInfo(String deviceId, String name, String pwd){
        putString(GlobalPrefsKey.KEY_DEVICE_ACCOUNT_NAME + deviceId, name);
        putString(GlobalPrefsKey.KEY_DEVICE_ACCOUNT_PWD + deviceId, pwd);
    }

    public DeviceAuthInfo getDeviceAuthInfo(String deviceId){
        String name = getString(GlobalPrefsKey.KEY_DEVICE_ACCOUNT_NAME + deviceId);
        String pwd = getString(GlobalPrefsKey.KEY_DEVICE_ACCOUNT_PWD + deviceId);
        // TextUtils.isEmpty treats null and "" alike, so a missing or empty name or password
        // yields null instead of a partial DeviceAuthInfo.
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd) ? new DeviceAuthInfo(deviceId, name, pwd): null;
    }

    public void removeDeviceAuthInfo(String deviceId){
        removeString(GlobalPrefsKey.KEY_DEVICE_ACCOUNT_NAME + deviceId);
        removeString(GlobalPrefsKey.KEY_DEVICE_ACCOUNT_PWD + deviceId);
    }

    public void putScreenMode(int mode){
        putInt(GlobalPrefsKey.KEY_PRE_SCREEN_LIGHT_MODE, mode);
    }

    public int getScreenMode(){
        // Returns 1 when no mode has been stored.
        return getInt(GlobalPrefsKey.KEY_PRE_SCREEN_LIGHT_MODE, 1);
    }

    public void putScreenLightValue(int value){
        putInt(GlobalPrefsKey.KEY_PRE_SCREEN_LIGHT_VALUE, value);
    }

    public int getScreenLightValue(){
        // Returns 127 when no brightness value has been stored.
        return getInt(GlobalPrefsKey.KEY_PRE_SCREEN_LIGHT_VALUE, 127);
    }

    public void putLoginStatusValue(String loginStatus){
        putGlobalString(GlobalPrefsKey.KEY_LOGIN_STATUS, loginStatus);
    }

    public String getLoginStatusValue(){
        return getGlobalString(GlobalPrefsKey.KEY_LOGIN_STATUS);
    }
}
