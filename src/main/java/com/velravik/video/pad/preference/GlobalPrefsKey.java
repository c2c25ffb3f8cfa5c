/*
 * Holds the string keys that GlobalPrefs reads and writes. Changing a value leaves data already
 * saved under the old key unreachable through these constants.
 */
package com.velravik.video.pad.preference;

public class GlobalPrefsKey {
	// 登录相关
	public static final String KEY_LOGIN_ACCOUNT_NAME = "history_account_names";
	public static final String KEY_LAST_LOGIN_ACCOUNT_NAME = "last_login_account_name";
	/**
	 * These two are used only as prefixes: putDeviceAuthInfo appends a device id to each.
	 */
	public static final String KEY_DEVICE_ACCOUNT_NAME = "haomafan";
	public static final String KEY_DEVICE_ACCOUNT_PWD = "what";

	// 登录后保存的用户信息的key
	public static interface UserInfoKey
	{
		/**
		 * These fields make up the signed-in user's profile. GlobalPrefs.removeAccountInfo removes
		 * all eight, and the receiver calls it when the account is forced offline.
		 */
		public static final String ACC_NAME = "login_account_name";
		public static final String LOGIN_ACC_PWD = "login_account_pwd";
		public static final String ACC_LIKE_NAME = "login_account_like_name";
		public static final String ACC_SIGNATURE = "login_account_signature";
		public static final String ACC_PHOTO_URL = "login_account_photo_url";
		public static final String LOGIN_ACC_SESSION_KEY = "login_account_session_key";
		public static final String ACC_USER_ID = "login_account_user_id";
		public static final String ACC_TYPE = "login_account_type";
	}

	public static final String KEY_LOCAL_LOGIN = "local_login";

	//客户端是否需要显示版本升级信息
	public static final String KEY_NEED_SHOW_APP_UPDATE_INFO = "need_show_app_update_info";

	//已经登录过了
	public static final String KEY_HAS_BEEN_LOGIN = "has_been_login";

	// preferences key
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_SESSION_KEY = "session_key";
	public static final String KEY_NICK_NAME = "nick_name";
	public static final String KEY_LOGIN_FIRST_TIME = "login_first_time";
	public static final String KEY_SET_NET_WORK = "set_net_work";
	public static final String KEY_NET_WORK = "net_work";
	public static final String KEY_HOME_DEFAULT = "home_default";
	public static final String KEY_HOME_TOP_DEVICE = "top_device";

	// 预览亮度和模式
	public static final String KEY_PRE = "pre_";
	/**
	 * Both preview keys share KEY_PRE, giving "pre_screen_light_mode" and
	 * "pre_screen_light_value".
	 */
	public static final String KEY_PRE_SCREEN_LIGHT_MODE = KEY_PRE + "screen_light_mode";
	public static final String KEY_PRE_SCREEN_LIGHT_VALUE = KEY_PRE + "screen_light_value";

	public static final String KEY_GET_USER_INFO = "get_user_info";

	/**
	 * putIsSavePsw and getIsSavePsw join this to the account name with an underscore.
	 */
	public static final String KEY_IS_SAVE_PSW = "is_save_psw";

}
