/*
 * Action strings for activities opened from notifications; ACTION_LOGIN matches
 * ConfigManager.ACTION_TO_LOGIN.
 */
package com.velravik.video.pad.notification;

public class IntentAction {
    //在Notification栏创建的Action，设置点击Notification后跳转页面
    public static final String ACTION_LOGIN = "com.velravik.video.pad.intent.action.LOGIN";
    public static final String ACTION_MAIN = "com.velravik.video.pad.intent.action.GOTO_MAIN";

}
