/*
 * Keeps the auto-login flag in the BasePrefs store under the module name "settings", reached
 * through one shared instance.
 */
package com.velravik.video.pad.preference;

import android.content.Context;

public class SettingsPrefs extends BasePrefs{
	private static SettingsPrefs mPreferences;
	private SettingsPrefs(Context context){
		super(context);
	}
	/**
	 * The method is synchronized, so concurrent first calls create only one instance, and that
	 * first call's context is kept.
	 */
	public static synchronized SettingsPrefs getPreferences(Context context){
		if(mPreferences == null){
			synchronized (SettingsPrefs.class) {
				mPreferences = new SettingsPrefs(context);
			}
		}
		return mPreferences;
	}
	
	@Override
	protected String getModuleName() {
		return "settings";
	}
	
	/**
	 * 是否自动登录
	 * @param isAutoLogin
	 */
	public void setAutoLogin(Boolean isAutoLogin){
		putBoolean(SettingsPrefsKey.KEY_IS_AUTO_LOGIN, isAutoLogin);
	}
	
	public boolean isAutoLogin(){
		return getBoolean(SettingsPrefsKey.KEY_IS_AUTO_LOGIN);
	}
	
	public void removeAutoLogin(){
		removeBoolean(SettingsPrefsKey.KEY_IS_AUTO_LOGIN);
	}
}
