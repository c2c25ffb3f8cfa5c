/*
 * Holds the shared keys, broadcast actions, intent extras and numeric codes used across the pad
 * app, plus static helpers built on them. The storage helpers resolve and create VelravikHD/video
 * and VelravikHD/image folders under external storage, and their path variants turn a missing
 * folder into null. requestQueryInfo asks the platform session for client version info and reports
 * the outcome by broadcasting ACTION_CHECK_QUERY_INFO or ACTION_REQUEST_EXCEPTION through the App
 * instance, with the REFRESHING flag keeping one request in flight. The message helpers map push
 * message types and integer codes to localized strings, falling back to the code's text form when
 * nothing matches.
 */
package com.velravik.video.pad.manager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.App;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.ClientType;
import com.velravik.video.sdk.platform.constant.PushMsgType;
import com.velravik.video.sdk.platform.entity.ClientUpdateInfo;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetClientVersionInfoResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.io.File;
import java.util.List;

public class ConfigManager {
	
	/*----------------language section-----------*/
	public static final String PREFERENCE_FILE_NAME = "language_info";
	/**
	 * Key under which the chosen language id is kept inside the preference file named above.
	 */
	public static final String KEY_LANGUAGE_ID = "language_id";	
	/*----------------end ------------*/
	
	
	/*----------------action section-------------*/
	public static final String ACTION_REQUEST_EXCEPTION = "com.velravik.video.pad.action.REQUEST_EXCEPTION";
	
	/**
	 * Broadcast by requestQueryInfo both on success, carrying EXTRA_CLIENT_INFO, and on a command
	 * failure, carrying EXTRA_CODE, so receivers must check which extra is present.
	 */
	public static final String ACTION_CHECK_QUERY_INFO = "com.velravik.video.pad.action.CHECK_QUERY_INFO";
	public static final String ACTION_UPDATE_REGISTER_TIMER = "com.velravik.video.pad.action.UPDATE_REGISTER_TIMER";
	public static final String ACTION_UPDATE_FIND_TIMER = "com.velravik.video.pad.action.UPDATE_FIND_TIMER";
	public static final String ACTION_RESTART_HEARTBEATSERVICE = "com.velravik.video.pad.action.RESTART_HEARTBEATSERVICE";
	//取消新消息标记
	public static final String ACTION_CANCEL_NEW_MSG_MARK = "com.velravik.video.pad.action.CANCEL_NEW_MSG_MARK";
	//跳到警告信息界面
	public static final String ACTION_GOTO_DEVICE_MESSAGE = "com.velravik.video.pad.action.GOTO_DEVICE_MESSAGE";
	public static final String ACTION_RECEIVE_NEW_MESSAGE = "com.velravik.video.action.action.RECEIVE_NEW_MESSAGE";
	//重新登录
	public static final String ACTION_TO_LOGIN = "com.velravik.video.pad.intent.action.LOGIN";
	//SessionError
	public static final String ACTION_RECEIVE_SESSION_ERROR = "com.velravik.video.sdk.action.ACTION_SESSION_ERROR";
	
	//Login 状态类型
	public static final String TYPE_LOGIN_NONE = "com.velravik.video.pad.NONE";
	/**
	 * NotificationController.showCoreNotification treats a login status equal to the AUTHOR string
	 * as logged in and any other status as disconnected.
	 */
	public static final String TYPE_LOGIN_LOCAL = "com.velravik.video.pad.LOCAL";
	public static final String TYPE_LOGIN_PUBLIC = "com.velravik.video.pad.PUBLIC";
	public static final String TYPE_LOGIN_AUTHOR = "com.velravik.video.pad.AUTHOR";
	
	/*---------------end ---------------*/
	
	/*-------------extra ---------------*/
	public static final String EXTRA_CLIENT_INFO = "com.velravik.video.pad.extra.CLIENT_INFO";
	/**
	 * Integer command result put on the ACTION_CHECK_QUERY_INFO broadcast when the platform
	 * reports a command failure for the version request.
	 */
	public static final String EXTRA_CODE = "com.velravik.video.pad.extra.CODE";
	public static final String EXTRA_SECOND = "com.velravik.video.pad.extra.SECOND";
	public static final String EXTRA_REQUEST_CODE = "com.velravik.video.pad.extra.REQUEST_CODE";
	/**
	 * createMsgNotify puts this and EXTRA_DEVICE_ID on the ACTION_GOTO_DEVICE_MESSAGE intent
	 * opened from a message notification.
	 */
	public static final String EXTRA_MSG_TYPE = "com.velravik.video.pad.extra.MSG_TYPE";
	public static final String EXTRA_DEVICE_ID = "com.velravik.video.pad.DEVICE_ID";
	public static final String EXTRA_DEVICE_TYPE = "com.velravik.video.pad.DEVICE_TYPE";
	public static final String EXTRA_NEED_LOAD_DATA = "com.velravik.video.pad.extra.NEED_LOAD_DATA";
	public static final String EXTRA_DEVICE_ADD_START_MODE = "com.velravik.video.pad.DEVICE_ADD_START_MODE";
	public static final String EXTRA_DEVICE_ADD_ACTIVITY_OPEN_TYPE = "com.velravik.video.pad.DEVICE_ADD_ACTIVITY_OPEN_TYPE";
	public static final String EXTRA_FILE_PATH= "com.velravik.video.pad.extra.FILE_PATH";
	public static final String EXTRA_NEED_INIT_LANGUAGE = "com.velravik.video.pad.extra.INIT_LANGUAGE";
	/*-------------end -----------------*/
	
	public final static int REQUEST_CODE_ADD_DEVICE = 1;
	
	/*-------------cache section------------------------------*/
	public static final String CACHE_PREV_CONNECT_TYPE = "cache_prev_connect_type";
	public static final String CACHE_PREV_WIFI_CAPAB = "cache_prev_wifi_capab";
	public static final String CACHE_PREV_WIFI_ID = "cache_prev_wifi_id";
	public static final String CACHE_PREV_WIFI_SSID = "cache_prev_wifi_ssid";
	public static final String LOCAL_SAVE_PATH = "local";
	
	public interface CacheKey{
		public static final String LIST = "image_list";
		public static final String POSITION = "image_position";
	}	
	/*------------ end ---------------*/
	
	/*----------- file suffix ---------------*/
	public interface Suffix{
		public static final String MP4 = "mp4";
	}
	/*------------ mimeType -----------*/
	public interface MimeType{
		public static final String MP4 = "video/mp4";
	}
	/*------------ end ----------*/
	
	/*------------ WarningMsg operation section --------*/
	public interface WarningMsgOper{
		/**
		 * DELETE is 3 here and in RecordImageOper as well, so these codes are only unique within
		 * one interface.
		 */
		public static final int SEE_HISTORY_VIDEO = 1;
		public static final int SEE_VIDEO = 2;
		public static final int DELETE = 3; 
		public static final int ALL_MSG = 4;
	}
	/*------------ RecordImageFragment operation section --------*/
	public interface RecordImageOper{
		public static final int SET_FAVORITE = 0;
		public static final int UPLOAD = 1;
		public static final int RENAME = 2;
		public static final int DELETE = 3; 
		public static final int SHARE = 4;
	}
	
	
	/*-------------------end ----------------- */
	
	/*-------------msg type ------------------*/
	public final static int MOVE_DETECT = 1;
	/**
	 * Together with MOVE_DETECT these are the codes getMsgContentType(Context, int) recognizes; 99
	 * is separate from the 100 and 101 that isSystemMessage tests.
	 */
	public final static int SOUND_DETECT = 2;
	public final static int INFRARED_DETECT = 3;
	public final static int OTHER = 4;
	public final static int SYSTEM_MSG = 99;
	/*-------------end ---------------*/
	
	
	/*------------ other section ---------------*/
	public static final boolean IS_TEST = false;
	public static final String SHARE_NONE = "";
	public static final String SHARE_ALL = "xxxx";
	
	//Set while a client version info request is in progress
	private static boolean REFRESHING = false;
	
	/*-------------------------end -------------------*/
	
	public static boolean isChina(Context context){
		// Compares only the country of the resources' current locale, so a zh_TW locale returns
		// false while en_CN returns true.
		return "CN".equalsIgnoreCase(context.getResources().getConfiguration().locale.getCountry());
	}
	
	/**
	 * Opens the given file with the system package installer through an ACTION_VIEW intent
	 * carrying the APK MIME type.
	 */
	public static void startToInstallApp(Context context, File file){
		Intent i=new Intent();
		// NEW_TASK is required when the context is an application or service context rather than
		// an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(i);
	}
	
	/**
	 * Returns <external storage>/VelravikHD/video, or null when external storage is removable and
	 * not mounted.
	 */
	public static File getLocalVideoFile(Context context) {
		File file = null;
        // Built-in storage passes this check even when its state string is not MEDIA_MOUNTED.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            final String cachePath = Environment.getExternalStorageDirectory().getPath();
            file = new File(cachePath + File.separator + "VelravikHD" + File.separator + "video");
            
            if(!file.exists() || !file.isDirectory()){
            	// The result of mkdirs is not checked, so the returned File may name a folder that
            	// does not exist; the Path variants below test exists() and return null in that
            	// case.
            	file.mkdirs();
            }
        }
        return file;
	}
	
	public static String getLocalVideoFilePath(Context context){
		File file = ConfigManager.getLocalVideoFile(context);
		// Returns null both when storage is unavailable and when the folder could not be created.
		return file != null && file.exists() ? file.getPath() : null;
	}
	
	/**
	 * Same rules as getLocalVideoFile, for <external storage>/VelravikHD/image.
	 */
	public static File getLocalImageFile(Context context) {
        File file = null;
        // Same storage test and creation steps as the video folder; only the last path part
        // differs.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            final String cachePath = Environment.getExternalStorageDirectory().getPath();
            file = new File(cachePath + File.separator + "VelravikHD" + File.separator + "image");
            
            if(!file.exists() || !file.isDirectory()){
            	file.mkdirs();
            }
        }
        return file;
	}
	
	public static String getLocalImageFilePath(Context context){
		File file = ConfigManager.getLocalImageFile(context);
		return file != null && file.exists() ? file.getPath() : null;
	}
	
	
	
	/**
	 * Starts one client version query at a time; a call made while a query is pending returns
	 * without doing anything.
	 */
	public static void requestQueryInfo(){
		if(!REFRESHING){
			// Set before the request is sent and cleared in each of the three callbacks, so if no
			// callback ever runs no further query can start.
			REFRESHING = true;
			// Built once and shared by the success and command-failure callbacks, so both report
			// on the same action with different extras.
			final Intent intent = new Intent(ConfigManager.ACTION_CHECK_QUERY_INFO);
			Session.getClientVersionInfo(0, App.getInstance().getPushToken(), ClientType.PAD, new PlatformResultHandler() {
				
				@Override
				public void onSuccess(PlatformResult result) {
					REFRESHING = false;
					// The cast assumes the platform hands back a GetClientVersionInfoResult for
					// this request.
					GetClientVersionInfoResult queryResult = (GetClientVersionInfoResult) result;
					ClientUpdateInfo info = queryResult.getClientUpdateInfo();
					intent.putExtra(EXTRA_CLIENT_INFO, info);
					App.getInstance().sendBroadcast(intent);
				}
				
				@Override
				public void onOtherFailure(PlatformResult result, HttpException e) {
					REFRESHING = false;
					// Other failures go out on a separate action with no extras, unlike the two
					// other outcomes.
					App.getInstance().sendBroadcast(new Intent(ACTION_REQUEST_EXCEPTION));
				}
				
				@Override
				public void onCommandExecFailure(PlatformResult result, int commandResult) {
					REFRESHING = false;
					intent.putExtra(EXTRA_CODE, commandResult);
					App.getInstance().sendBroadcast(intent);
				}
			});	
		}
		
	}
	
	/**
	 * Request surport services of specified device 
	 */
	public static void requestGetDevService(int requestCode, String deviceId, PlatformResultHandler handler){		
		// Passes straight through to the session; the requestCode and handler are handed on
		// unchanged.
		Velravik.getSession().getDeviceServicesList(requestCode, deviceId, handler);
	}
	
	/**
	 * Judage if need send notification for specified msg
	 */
	public static boolean needSendNotifyForMsg(Context context){
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		PowerManager powermManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);//activityManager.getRunningTasks(maxNum),传入maxNum为1，返回结果长度可能为0或1
		ActivityManager.RunningTaskInfo info;
		ComponentName cn;
		if ((powermManager.isScreenOn()) && (list != null && list.size() > 0)) {
			info = list.get(0);
			cn = info.topActivity;
		}
		return true;
	}

	
	/**
	 * Get warnning msg content string
	 */
	public static String getMsgContent(Context context, PushMsgType msgTypeCode){
		
		// Each PushMsgType is checked in turn with equals; a type outside the five, or null, falls
		// through to String.valueOf, giving its text form or the string "null".
		return PushMsgType.MOTION.equals(msgTypeCode) ? context.getString(R.string.msg_move_detect_content) :
			PushMsgType.SOUND.equals(msgTypeCode) ? context.getString(R.string.msg_sound_detect_content) :
			PushMsgType.INFRARED.equals(msgTypeCode) ? context.getString(R.string.msg_infrared_detect_content) :
				PushMsgType.SYSTEM.equals(msgTypeCode) ? context.getString(R.string.system_msg) : 
					PushMsgType.OTHER.equals(msgTypeCode) ? context.getString(R.string.other) : 
						String.valueOf(msgTypeCode);
	}
	
	public static String getMsgContentType(Context context, PushMsgType msgTypeCode){
		// Same mapping as getMsgContent but to short type labels instead of full content text; the
		// system and other labels are the same strings in both.
		return PushMsgType.MOTION.equals(msgTypeCode) ? context.getString(R.string.move_detect) :
			PushMsgType.SOUND.equals(msgTypeCode) ? context.getString(R.string.sound_detect) :
			PushMsgType.INFRARED.equals(msgTypeCode) ? context.getString(R.string.infrared_detect) :
				PushMsgType.SYSTEM.equals(msgTypeCode) ? context.getString(R.string.system_msg) :
					PushMsgType.OTHER.equals(msgTypeCode) ? context.getString(R.string.other) : 
						String.valueOf(msgTypeCode);
	}
	
	/**
	 * Get warnning msg type string
	 */
	public static String getMsgContentType(Context context, int msgTypeCode){
		// For example 2 gives the sound detection label and 99 the system message label, while an
		// unknown code such as 7 is returned as "7".
		return ConfigManager.MOVE_DETECT  == msgTypeCode ? context.getString(R.string.move_detect) :
			ConfigManager.SOUND_DETECT == msgTypeCode? context.getString(R.string.sound_detect) :
				ConfigManager.INFRARED_DETECT == msgTypeCode ? context.getString(R.string.infrared_detect) :
					ConfigManager.OTHER == msgTypeCode ? context.getString(R.string.other) : 
						ConfigManager.SYSTEM_MSG == msgTypeCode ? context.getString(R.string.system_msg) : 
						String.valueOf(msgTypeCode);
	}
	
	
	public static boolean isSystemMessage(int msgType){
		// Tests 100 and 101, not SYSTEM_MSG (99); createMsgNotify uses this to choose the system
		// title before any label lookup.
		return msgType == 100 || msgType == 101;
	}
	
	
}
