/*
 * Posts and cancels the app's status-bar notifications through a single lazily created instance
 * bound to the application context. Three fixed ids, one per kind (platform status, new message,
 * download progress), mean each new post replaces the previous one of its kind and each cancel
 * removes just that kind. The download progress layout is kept between updates and dropped by
 * cancelDownloadNotification, while refreshCoreNotification chooses between showing and cancelling
 * the platform status based on whether the app is in the foreground.
 */
package com.velravik.video.pad.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.RemoteViews;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.App;
import com.velravik.video.pad.entity.Device;
import com.velravik.video.pad.manager.ConfigManager;
import com.velravik.video.pad.preference.GlobalPrefs;

public class NotificationController {

	public static final String TAG = NotificationController.class.getSimpleName();
	
	//平台通知
	public static final int NOTIFICATION_PLATFORM = 0;
	public static final int NOTIFICATION_NEW_MESSAGE = 1;
	public static final int NOTIFICATION_UPDATE_PROGRESS = 2;
	
	private static NotificationController mInstance;
	private NotificationManager mNotificationManager;
	private Context mContext;
	/**
	 * Progress layout reused by each refreshDownloadAppNotify call; null until the first update
	 * and again after cancelDownloadNotification.
	 */
	private RemoteViews views;
	
	 
	private NotificationController(Context context){
		// Holding the application context keeps the singleton from retaining an Activity.
		mContext = context.getApplicationContext();
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Synchronized so concurrent first calls create one instance; the context passed on later
	 * calls is ignored.
	 */
	public static synchronized NotificationController getInstance(Context context){
		if(mInstance == null){
			Log.d("NotificationController ",(mInstance==null)+"1");
			mInstance = new NotificationController(context);
		}
		Log.d("NotificationController ",(mInstance==null)+"2");
		
		Log.d(TAG, "getInstance");
		return mInstance;
	}
	
	public void refreshDownloadAppNotify(int progress, int fileSize){
		if(views == null){
			views = new RemoteViews(mContext.getPackageName(), R.layout.download_notify_view);
		}
		// Progress is out of a fixed maximum of 100, so a value of 40 fills the bar to 40% and
		// shows the text "40%".
		views.setProgressBar(R.id.download_progress_bar, 100, progress, false);
		// fileSize is widened to long and shown as a human-readable size string.
		views.setTextViewText(R.id.file_size, Formatter.formatFileSize(mContext, (long) fileSize));
		views.setTextViewText(R.id.file_progress,  progress + "%");
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(com.velravik.common.R.drawable.ic_launcher);
		builder.setContent(views);
		builder.setAutoCancel(false);
		builder.setSmallIcon(com.velravik.common.R.drawable.ic_launcher);
		Notification notification = builder.build();
		// Plain assignment replaces whatever flags the builder set, leaving only NO_CLEAR, so the
		// user cannot swipe the progress away.
		notification.flags = Notification.FLAG_NO_CLEAR; //不能被清除
		
		// Same id on every call, so each update replaces the previous progress notification.
		mNotificationManager.notify(NOTIFICATION_UPDATE_PROGRESS, notification);
	}
	
	public void createMsgNotify(int msgType, String deviceId){
		Log.d("Test", "createMsgNotify");
		Intent mainIntent = new Intent(ConfigManager.ACTION_GOTO_DEVICE_MESSAGE); 
		mainIntent.putExtra(ConfigManager.EXTRA_DEVICE_ID, deviceId);
		mainIntent.putExtra(ConfigManager.EXTRA_MSG_TYPE, msgType);
		String title = null;
		// Only codes 100 and 101 get the system title; any other code, including 99, goes through
		// the warning title with its type label.
		if(ConfigManager.isSystemMessage(msgType)){
			//系统消息
			title = mContext.getString(R.string.msg_system_type);
		}else{
			title = mContext.getString(R.string.msg_warn_type, ConfigManager.getMsgContentType(mContext, msgType));
		}
		String summary = null;
		Device device = App.getInstance().getDeviceById(deviceId);
		// Falls back to the raw device id when the app does not know the device or it has no
		// alias.
		if(device == null || TextUtils.isEmpty(device.getAlias())){
			summary = deviceId;
		}else{
			summary = device.getAlias();
		}
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(com.velravik.common.R.drawable.ic_launcher);
		builder.setContentTitle(title);
		builder.setContentText(summary);
		builder.setAutoCancel(true);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this action and
		// rewrites its extras, so tapping opens the most recent message's device and type.
		builder.setContentIntent(PendingIntent.getActivity(mContext, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		Notification notification = builder.build();
		// DEFAULT_ALL turns on the default sound, vibration and lights.
		notification.defaults = Notification.DEFAULT_ALL;
		
		// A new message replaces the previous message notification rather than adding another.
		mNotificationManager.notify(NOTIFICATION_NEW_MESSAGE, notification);
	}
	
	public void cancelMsgNotify(){
		mNotificationManager.cancel(NOTIFICATION_NEW_MESSAGE);
	}
	
	
	//平台连接状态
	public void showCoreNotification() {
		Log.d("Test", "showCoreNotification  " + App.getInstance().getShowLoginNotify());
		// Nothing is posted unless the app flag allows the login notification.
		if(App.getInstance().getShowLoginNotify()){
			// The literal equals ConfigManager.TYPE_LOGIN_AUTHOR; any other status is shown as
			// disconnected and opens the login screen.
			boolean hasBeenLogin = "com.velravik.video.pad.AUTHOR".equals(App.getInstance().getLoginStatus());
			String title = null;
			Intent mainIntent = new Intent();
			Intent loginIntent = new Intent();
			mainIntent.setAction(IntentAction.ACTION_MAIN);
			// NEW_TASK with CLEAR_TASK starts the target in a fresh task, removing activities
			// already in it.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			loginIntent.setAction(IntentAction.ACTION_LOGIN);	
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			if (hasBeenLogin) { // 已登录
				title = mContext.getString(R.string.app_running);
			} else { // 未登录
				title = mContext.getString(R.string.app_disconnection);
			}
	
			NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
			builder.setSmallIcon(com.velravik.common.R.drawable.ic_launcher);
			builder.setContentTitle(GlobalPrefs.getPreferences(mContext).getCurrentAccName());
			builder.setContentText(title);
			builder.setOngoing(true);
			// Both intents use request code 0 but different actions, so they resolve to distinct
			// PendingIntents.
			builder.setContentIntent(hasBeenLogin ? PendingIntent.getActivity(mContext, 0, mainIntent,
							PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.getActivity(mContext, 0, loginIntent,
							PendingIntent.FLAG_UPDATE_CURRENT));
			Notification notification = builder.build();
			notification.flags |= Notification.FLAG_NO_CLEAR; //不能被清除
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			mNotificationManager.notify(NOTIFICATION_PLATFORM, notification);
		}
		
	}

	public void refreshCoreNotification() {
		Log.d("refreshCoreNotification ", "0");
		// In the foreground the status notification is removed; in the background it is shown
		// again if the app flag allows.
		if (App.getInstance().runningInForeground()) {
			Log.d("refreshCoreNotification", "1");
			cancelLoginNotification();
		} else {
			Log.d("refreshCoreNotification", "2");
			showCoreNotification();
		}
	}

	public void cancelLoginNotification() {
		mNotificationManager.cancel(NOTIFICATION_PLATFORM);
	}

	public void cancelDownloadNotification() {
		mNotificationManager.cancel(NOTIFICATION_UPDATE_PROGRESS);
		// Dropping the layout makes the next progress update build a fresh one.
		views = null;
	}
	
	public void cancelAllNotification(){
		// Removes every notification this app posted, but leaves the cached progress layout in
		// place.
		mNotificationManager.cancelAll();
	}

}
