/*
 * Holds the key name under which SettingsPrefs stores the auto-login flag.
 */
package com.velravik.common.preference;

public class SettingsPrefsKey {
    public static final String KEY_IS_AUTO_LOGIN = "is_auto_login";

}
