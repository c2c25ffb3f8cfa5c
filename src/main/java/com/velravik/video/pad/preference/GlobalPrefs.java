/*
 * Wraps the BasePrefs store under the module name "global" with typed getters, setters and
 * removers for login history, per-account flags, the current user's profile, device credentials
 * and preview screen settings. Two kinds of base calls are used: the Global variants for data kept
 * per account name, and the plain variants for the signed-in user's session data.
 * removeAccountInfo clears only the plain ones. Per-account entries are keyed by the account name
 * plus a fixed suffix, so the same name must be passed when writing, reading and removing an
 * entry.
 */
package com.velravik.video.pad.preference;

import android.content.Context;

public class GlobalPrefs extends BasePrefs {
	/**
	 * Shared instance, created lazily on the first getPreferences call.
	 */
	private static GlobalPrefs mInstance = null;

	public static GlobalPrefs getPreferences(Context context) {
		// Only the first caller's context is used; later calls return the same instance whatever
		// context they pass.
		if (mInstance == null) {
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

	public void putHistoryAccountName(String accountName) {
		putGlobalString(GlobalPrefsKey.KEY_LOGIN_ACCOUNT_NAME, accountName);
	}

	public String getHistoryAccountName() {
		return getGlobalString(GlobalPrefsKey.KEY_LOGIN_ACCOUNT_NAME);
	}

	/**
	 * The key is the account name with "_pwd" appended, so "user1" gives "user1_pwd"; the status
	 * methods below append "_pwd_status" to the same name.
	 */
	public void putAccountPwd(String accountName, String password) {
		putGlobalString(accountName + "_pwd", password);
	}

	public String getAccountPwd(String accountName) {
		return getGlobalString(accountName + "_pwd");
	}

	public void removeAccountPwd(String accountName) {
		removeGlobalString(accountName + "_pwd");
	}

	public void putAccountPwdStatus(String accountName, boolean isSave) {
		putGlobalBoolean(accountName + "_pwd_status", isSave);
	}

	public boolean getAccountPwdStatus(String accountName) {
		// Reads false when no flag has been stored for this account.
		return getGlobalBoolean(accountName + "_pwd_status", false);
	}

	public void removeAccountPwdStatus(String accountName) {
		removeGlobalBoolean(accountName + "_pwd_status");
	}

	/**
	 * The four usage flags that follow share one pattern: the account name plus a suffix such as
	 * "_video_used", each reading false until it is set.
	 */
	public void putVideoUseStatus(String accName, boolean isUsed) {
		putGlobalBoolean(accName + "_video_used", isUsed);
	}

	public boolean getVideoUseStatus(String accName) {
		return getGlobalBoolean(accName + "_video_used", false);
	}

	public void removeVideoUsedStatus(String accName) {
		removeGlobalBoolean(accName + "_video_used");
	}

	public void putRecordUseStatus(String accName, boolean isUsed) {
		putGlobalBoolean(accName + "_record_used", isUsed);
	}

	public boolean getRecordUseStatus(String accName) {
		return getGlobalBoolean(accName + "_record_used", false);
	}

	public void removeRecordUsedStatus(String accName) {
		removeGlobalBoolean(accName + "_record_used");
	}

	public void putAddDeviceUsedStatus(String accName, boolean isUsed) {
		putGlobalBoolean(accName + "_add_device_used", isUsed);
	}

	public boolean getAddDeviceUseStatus(String accName) {
		return getGlobalBoolean(accName + "_add_device_used", false);
	}

	public void removeAddDeviceUsedStatus(String accName) {
		removeGlobalBoolean(accName + "_add_device_used");
	}

	public void putWatchVideoUsedStatus(String accName, boolean isUsed) {
		putGlobalBoolean(accName + "_watch_video_used", isUsed);
	}

	public boolean getWacthVideoUsedStatus(String accName) {
		return getGlobalBoolean(accName + "_watch_video_used", false);
	}

	public void removeWatchVideoUsedStatus(String accName) {
		removeGlobalBoolean(accName + "_watch_video_used");
	}

	public void putLastLoginAccountName(String accountName) {
		putGlobalString(GlobalPrefsKey.KEY_LAST_LOGIN_ACCOUNT_NAME, accountName);
	}

	public String getLastLoginAccountName() {
		return getGlobalString(GlobalPrefsKey.KEY_LAST_LOGIN_ACCOUNT_NAME);
	}

	/**
	 * Stored under KEY_LOGIN_FIRST_TIME; the getter passes no default, so an unset value takes the
	 * base class's default.
	 */
	public void putLoginShowIntro(boolean login_first) {
		putGlobalBoolean(GlobalPrefsKey.KEY_LOGIN_FIRST_TIME, login_first);
	}

	public boolean getLoginShowIntro() {
		return getGlobalBoolean(GlobalPrefsKey.KEY_LOGIN_FIRST_TIME);
	}

	public String getSessionKey() {
		return getString(GlobalPrefsKey.UserInfoKey.LOGIN_ACC_SESSION_KEY);
	}

	public void putSessionKey(String sessionKey) {
		putString(GlobalPrefsKey.UserInfoKey.LOGIN_ACC_SESSION_KEY, sessionKey);
	}

	private void removeSessionKey() {
		removeString(GlobalPrefsKey.UserInfoKey.LOGIN_ACC_SESSION_KEY);
	}

	public void putSetNetWork(boolean wifi) {
		putBoolean(GlobalPrefsKey.KEY_SET_NET_WORK, wifi);
	}

	public boolean getSetNetWork() {
		return getBoolean(GlobalPrefsKey.KEY_SET_NET_WORK);
	}

	/**
	 * Stored under KEY_NET_WORK, so any other reader of that key sees this value.
	 */
	public void putAutoPlay(int auto) {
		putInt(GlobalPrefsKey.KEY_NET_WORK, auto);
	}

	public int getAutoPlay() {
		// Falls back to 2 when nothing has been stored.
		return getInt(GlobalPrefsKey.KEY_NET_WORK, 2);
	}

	public void putHomeDefault(int home) {
		putInt(GlobalPrefsKey.KEY_HOME_DEFAULT, home);
	}

	public int getHomeDefault() {
		return getInt(GlobalPrefsKey.KEY_HOME_DEFAULT);
	}

	public void putHomeTopDevice(String top_device) {
		putString(GlobalPrefsKey.KEY_HOME_TOP_DEVICE, top_device);
	}

	public String getHomeTopDevice() {
		return getString(GlobalPrefsKey.KEY_HOME_TOP_DEVICE);
	}

	public void putCurrentAccName(String name) {
		putString(GlobalPrefsKey.UserInfoKey.ACC_NAME, name);
	}

	public String getCurrentAccName() {
		return getString(GlobalPrefsKey.UserInfoKey.ACC_NAME);
	}

	public void putCurrentAccPwd(String pwd) {
		putString(GlobalPrefsKey.UserInfoKey.LOGIN_ACC_PWD, pwd);
	}

	public String getCurrentAccPwd() {
		return getString(GlobalPrefsKey.UserInfoKey.LOGIN_ACC_PWD);
	}

	public void putCurrentAccLikeName(String likename) {
		putString(GlobalPrefsKey.UserInfoKey.ACC_LIKE_NAME, likename);
	}

	public String getCurrentAccLikeName() {
		return getString(GlobalPrefsKey.UserInfoKey.ACC_LIKE_NAME);
	}

	public void putCurrentAccSignature(String signature) {
		putString(GlobalPrefsKey.UserInfoKey.ACC_SIGNATURE, signature);
	}

	public String getCurrentAccSignature() {
		return getString(GlobalPrefsKey.UserInfoKey.ACC_SIGNATURE);
	}

	public void putCurrentAccPhotoUrl(String photoUrl) {
		putString(GlobalPrefsKey.UserInfoKey.ACC_PHOTO_URL, photoUrl);
	}

	public String getCurrentAccPhotoUrl() {
		return getString(GlobalPrefsKey.UserInfoKey.ACC_PHOTO_URL);
	}

	/**
	 * Removes every UserInfoKey field of the current session through the non-global removers.
	 * Per-account global entries such as saved passwords and usage flags stay in place.
	 */
	public void removeAccountInfo() {
		removeString(GlobalPrefsKey.UserInfoKey.ACC_NAME);
		removeString(GlobalPrefsKey.UserInfoKey.LOGIN_ACC_PWD);
		removeString(GlobalPrefsKey.UserInfoKey.ACC_LIKE_NAME);
		removeString(GlobalPrefsKey.UserInfoKey.ACC_SIGNATURE);
		removeString(GlobalPrefsKey.UserInfoKey.ACC_PHOTO_URL);
		removeString(GlobalPrefsKey.UserInfoKey.LOGIN_ACC_SESSION_KEY);
		removeString(GlobalPrefsKey.UserInfoKey.ACC_USER_ID);
		removeInt(GlobalPrefsKey.UserInfoKey.ACC_TYPE);
		removeSessionKey();
	}

	/**
	 * Each key is a prefix constant followed directly by the device id with no separator, so id
	 * "abc" yields two keys ending in "abc".
	 */
	public void putDeviceAuthInfo(String deviceId, String name, String pwd) {
		putString(GlobalPrefsKey.KEY_DEVICE_ACCOUNT_NAME + deviceId, name);
		putString(GlobalPrefsKey.KEY_DEVICE_ACCOUNT_PWD + deviceId, pwd);
	}

	public void putScreenMode(int mode) {
		putInt(GlobalPrefsKey.KEY_PRE_SCREEN_LIGHT_MODE, mode);
	}

	public int getScreenMode() {
		// Mode defaults to 1 when unset.
		return getInt(GlobalPrefsKey.KEY_PRE_SCREEN_LIGHT_MODE, 1);
	}

	public void putScreenLightValue(int value) {
		putInt(GlobalPrefsKey.KEY_PRE_SCREEN_LIGHT_VALUE, value);
	}

	public int getScreenLightValue() {
		// Brightness defaults to 0xff / 2, which integer division makes 127, the middle of the
		// 0–255 range.
		return getInt(GlobalPrefsKey.KEY_PRE_SCREEN_LIGHT_VALUE, 0xff / 2);
	}

	/**
	 * VelravikHDReceiver resets this to false in its forced-offline dialog, together with
	 * removeAccountInfo.
	 */
	public void putGetUserInfo(boolean getUserInfo) {
		putBoolean(GlobalPrefsKey.KEY_GET_USER_INFO, getUserInfo);
	}

	public boolean getGetUserInfo() {
		return getBoolean(GlobalPrefsKey.KEY_GET_USER_INFO);
	}

	public void putIsSavePsw(String accName, boolean isSave) {
		// The key becomes, for example, "user1_is_save_psw". It is separate from the "_pwd_status"
		// flag, so the two methods do not read each other's value.
		putGlobalBoolean(accName + "_" + GlobalPrefsKey.KEY_IS_SAVE_PSW, isSave);
	}

	public boolean getIsSavePsw(String accName) {
		return getGlobalBoolean(accName + "_" + GlobalPrefsKey.KEY_IS_SAVE_PSW, false);
	}


}
