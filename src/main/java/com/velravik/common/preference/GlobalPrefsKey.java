/*
 * Preference key names kept as string constants and read by GlobalPrefs, with UserInfoKey grouping
 * the keys for a logged-in account's fields. Changing a value leaves data saved under the old name
 * unreachable through the new key.
 */
package com.velravik.common.preference;

public class GlobalPrefsKey {
    public static final String KEY_HAS_BEEN_LOGIN = "has_been_login";
    public static final String KEY_NET_WORK = "net_work";
    public static final String KEY_SET_NET_WORK = "set_net_work";
    public static final String KEY_LAST_LOGIN_ACCOUNT_NAME = "last_login_account_name";
    public static final String KEY_GET_USER_INFO = "get_user_info";
    public static final String KEY_NICK_NAME = "nick_name";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_SESSION_KEY = "session_key";

    public static final String KEY_NEED_SHOW_APP_UPDATE_INFO = "need_show_app_update_info";

    public static final String KEY_HOME_TOP_DEVICE = "top_device"; //置顶的设备
    public static final String KEY_HOME_DEFAULT = "home_default";//默认选中的设备

    /**
     * This value and the next are prefixes, not whole keys: GlobalPrefs appends the device id to
     * each, so device "d1" is stored under this value followed by "d1".
     */
    public static final String KEY_DEVICE_ACCOUNT_NAME = "haomafan";//登录设备的用户名
    public static final String KEY_DEVICE_ACCOUNT_PWD = "what";//登录设备的密码

    public static final String KEY_PRE_SCREEN_LIGHT_MODE = "pre_screen_light_mode";
    public static final String KEY_PRE_SCREEN_LIGHT_VALUE = "pre_screen_light_value";

    public static final String KEY_LOCAL_LOGIN = "local_login";
    public static final String KEY_LOGIN_ACCOUNT_NAME = "history_account_names";

    public static final String KEY_PRE = "pre_";
    public static final  String KEY_LOGIN_STATUS = "login_status";
    public static final String KEY_LOGIN_FIRST_TIME = "login_first_time"; //首次登入标志

    /**
     * Interface fields are implicitly public static final, so these behave like the constants
     * above.
     */
    public interface UserInfoKey{
        String ACC_USER_ID = "login_account_user_id";
        String ACC_TYPE = "login_account_type";
        String ACC_NAME = "login_account_name";
        String ACC_PHOTO_URL = "login_account_photo_url";
        String ACC_LIKE_NAME = "login_account_like_name";
        String LOGIN_ACC_PWD = "login_account_pwd";
        String LOGIN_ACC_SESSION_KEY = "login_account_session_key";
        String ACC_SIGNATURE = "login_account_signature";
    }
}
