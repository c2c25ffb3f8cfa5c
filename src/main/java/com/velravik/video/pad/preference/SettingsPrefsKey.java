/*
 * Holds the preference key names that SettingsPrefs uses.
 */
package com.velravik.video.pad.preference;

public class SettingsPrefsKey {
	
	//是否自动登录
	public static final String KEY_IS_AUTO_LOGIN = "is_auto_login";

}
