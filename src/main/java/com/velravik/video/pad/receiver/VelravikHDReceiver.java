/*
 * Reacts to app and SDK broadcasts by action string. Session errors trigger a silent re-login or a
 * forced-offline logout, update checks show a download dialog, a restart action starts
 * VelravikService, and push messages are forwarded as a package-local broadcast. The receiver is
 * also the PlatformResultHandler for its own re-login request; on success it broadcasts the
 * restart action it handles itself. mDialog holds the update dialog that showUpdateVersionDialog
 * creates and ClickListener dismisses, and the chosen APK is fetched on a background task, checked
 * against its MD5 and handed to the installer.
 */
package com.velravik.video.pad.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.App;
import com.velravik.video.pad.manager.ConfigManager;
import com.velravik.video.pad.notification.NotificationController;
import com.velravik.video.pad.preference.GlobalPrefs;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.async.AsyncTask;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.AppType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.SessionState;
import com.velravik.video.sdk.platform.entity.ClientUpdateInfo;
import com.velravik.video.sdk.platform.entity.PushMsg;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;
import com.velravik.video.sdk.service.VelravikService;
import com.velravik.video.sdk.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class VelravikHDReceiver extends BroadcastReceiver implements PlatformResultHandler {

	/**
	 * ClickListener reads this on a button press, which can only happen after
	 * showUpdateVersionDialog has assigned and shown the dialog.
	 */
	private Dialog mDialog;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.velravik.video.sdk.action.ACTION_SESSION_ERROR".equals(action)) { // 平台发过来的session异常
			Session session = Velravik.getSession();
			SessionState state = (SessionState) intent.getSerializableExtra("com.velravik.video.sdk.extra.EXTRA_SESSION_STATE");
			@SuppressWarnings("unused")
			int errorCode = intent.getIntExtra("com.velravik.video.sdk.extra.EXTRA_SESSION_ERROR_CODE", 0);
			// Re-login runs only while the status is authorised. Its result arrives in this
			// receiver's onSuccess or failure callbacks.
			if (SessionState.EXPIRE.equals(state)) {
				// SessionID已经过期
				if ("com.velravik.video.pad.AUTHOR".equals(App.getInstance().getLoginStatus())) { // 需要重新登录平台取得sessionKEY
					session.reLogin(0, App.getInstance().getPushToken(), "",
							AppType.ANDROID_HD, this);
				}

			} else if (SessionState.FORCEDOFF.equals(state)) {
				// 账号在其它地方登录
				if ("com.velravik.video.pad.AUTHOR".equals(App.getInstance().getLoginStatus())) {
					// With a foreground activity the user confirms through a dialog; without one,
					// the cleanup runs at once and only a toast is shown.
					Activity activity = App.getInstance().getLastActivity();
					if(activity != null){
						showExitDialog(activity);
					}else{
						// This path leaves the get-user-info flag untouched and starts no
						// activity, while the dialog path does both.
						ToastUtil.showToast(R.string.offline_prompt_content); 
						Connection.destroyAll();
						App.getInstance().removeAllDeviceList();
						GlobalPrefs.getPreferences(App.getInstance()).removeAccountInfo();
						App.getInstance().setLoginStatus("com.velravik.video.pad.NONE");
					}

				}
			}
		} else if ("com.velravik.video.pad.action.CHECK_QUERY_INFO".equals(action)) {
			// -1 is the default and means no code was attached; any other value is shown as its
			// platform error text in a toast.
			int errorCode = intent.getIntExtra("com.velravik.video.pad.extra.CODE", -1);
			boolean showErrorDialog = true;
			if (errorCode != -1) {
				if (showErrorDialog) {
					ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
				}
			}
			// The update info is read whatever the error code was, so one intent can produce both
			// a toast and a dialog.
			Serializable serializable = intent.getSerializableExtra("com.velravik.video.pad.extra.CLIENT_INFO");
			if (serializable != null) {
				ClientUpdateInfo updateInfo = (ClientUpdateInfo) serializable;
				showUpdateVersionDialog(updateInfo);
			}
		} else if ("com.velravik.video.pad.action.RESTART_HEARTBEATSERVICE".equals(action)) {
			// Reached from onSuccess after a re-login as well as from any other sender of this
			// action.
			context.startService(new Intent(context, VelravikService.class));
		} else if ("com.velravik.video.pad.action.REQUEST_EXCEPTION".equals(action)) {
			// request exceptions are ignored here
		} else if ("com.velravik.video.sdk.action.ACTION_PUSH".equals(action)) {
			Log.d("Test","action = "+action);
			// The message type is forwarded as its numeric value; messages with an empty device id
			// are not forwarded.
			PushMsg pushMsg = (PushMsg) intent.getSerializableExtra("com.velravik.video.sdk.extra.EXTRA_PUSH_MSG");
			String deviceId = pushMsg.getDeviceId();
			int msg_type = pushMsg.getMsgType().getNum();
			if(!TextUtils.isEmpty(deviceId)) {
				Intent freshMsgIntent = new Intent("com.velravik.video.action.action.RECEIVE_NEW_MESSAGE");
				// Setting the package limits delivery of the broadcast to this app.
				freshMsgIntent.setPackage(context.getPackageName());
				freshMsgIntent.putExtra("com.velravik.video.pad.extra.MSG_TYPE", msg_type);
				freshMsgIntent.putExtra("com.velravik.video.pad.DEVICE_ID", deviceId);
				context.sendBroadcast(freshMsgIntent);
			}
		}
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out. OK tears down connections, clears
	 * device lists and account data, marks the app logged out, finishes all activities and opens
	 * the login screen.
	 */
	private static void showExitDialog(final Context context){
		new AlertDialog.Builder(context)
		.setTitle(R.string.offline_prompt)
		.setMessage(R.string.offline_prompt_content)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Connection.destroyAll();
				App.getInstance().removeAllDeviceList();
				GlobalPrefs.getPreferences(context).removeAccountInfo();
				GlobalPrefs.getPreferences(context).putGetUserInfo(false);
				App.getInstance().setLoginStatus("com.velravik.video.pad.NONE");
				App.getInstance().finishAllActivity();
				Intent intent = new Intent("com.velravik.video.pad.intent.action.LOGIN");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		})
		.create()
		.show();
	}


	/**
	 * Failures of the re-login request are not handled, so the login status keeps its previous
	 * value.
	 */
	@Override
	public void onOtherFailure(PlatformResult result, HttpException e) {

	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int retCode) {

	}

	@Override
	public void onSuccess(PlatformResult result) {
		// Only reLogin results are acted on. The status goes back to authorised, and the broadcast
		// then restarts VelravikService through onReceive.
		PlatformCmd cmd = result.getRequestCommand();
		if (PlatformCmd.reLogin.equals(cmd)) {
			App.getInstance().setLoginStatus("com.velravik.video.pad.AUTHOR");
			App.getInstance().sendBroadcast(new Intent("com.velravik.video.pad.action.RESTART_HEARTBEATSERVICE"));
		} 
	}

	private void showUpdateVersionDialog(ClientUpdateInfo updateInfo) {
		// Without a foreground activity, the update dialog is not shown for this intent.
		Activity activity = App.getInstance().getLastActivity();
		if (activity == null) {
			return;
		}
		View dialogContentView = LayoutInflater.from(activity).inflate(R.layout.app_update_dialog, null);
		TextView updateDetail = (TextView) dialogContentView.findViewById(R.id.update_detail);
		String detail = App.getInstance().getString(R.string.content_find_new_version, updateInfo.getVersion());
		updateDetail.setText(detail);
		// One listener serves both buttons and tells them apart by view id. It carries the
		// download URL and the expected MD5.
		ClickListener listener = new ClickListener(updateInfo.getUpdateInfo(), updateInfo.getFileMD5());
		dialogContentView.findViewById(R.id.btn_update_next).setOnClickListener(listener);
		dialogContentView.findViewById(R.id.btn_update_now).setOnClickListener(listener);
		mDialog = new Dialog(activity, R.style.app_update_dialog_theme);
		mDialog.setContentView(dialogContentView);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// The size comes from dimension resources, so it follows screen density instead of fixed
		// pixels.
		lp.width =  App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp600);
		lp.height = App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp400);
		dialogWindow.setAttributes(lp);
		mDialog.show();
	}

	private class ClickListener implements View.OnClickListener {
		private String mUrl;
		private String mFileMD5;

		public ClickListener(String url, String fileMD5) {
			mUrl = url;
			mFileMD5 = fileMD5;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_update_next:
				mDialog.dismiss();
				break;
			// The dialog is dismissed before the download starts, and the download runs on a
			// background task.
			case R.id.btn_update_now:
				mDialog.dismiss();
				downloadNewApp(mUrl, mFileMD5);
				break;

			default:
				break;
			}
		}

	}

	private void downloadNewApp(final String url, final String md5) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				InputStream inputStream = null;
				FileOutputStream outputStream = null;
				try {
					// The same file name is reused on every download, and FileOutputStream
					// truncates any earlier copy.
					File newApp = new File(App.getInstance().getExternalCacheDir(), "NewVelravik.apk");
					URL updateUrl = new URL(url);
					URLConnection connection = updateUrl.openConnection();
					inputStream = connection.getInputStream();
					// getContentLength returns -1 when the length is unknown; percent then stays 0
					// and no progress notification is sent.
					int totalBytes = connection.getContentLength();
					outputStream = new FileOutputStream(newApp);
					byte[] buffer = new byte[1024];
					int temp = 0;
					int percent = 0;
					int prePercent = 0;
					int progress = 0;
					while ((temp = inputStream.read(buffer)) > -1) {
						outputStream.write(buffer, 0, temp);
						progress += temp;
						// The cast to long keeps progress * 100 from overflowing int. At
						// 30,000,000 bytes the product is 3,000,000,000, past Integer.MAX_VALUE.
						// For example, 3,000,000 of 10,000,000 bytes gives 30.
						percent = totalBytes > 0 ? (int) ((long) progress * 100 / totalBytes) : 0;
						// 通知他
						if (percent - prePercent > 4) {
							// The notification refreshes only after percent has grown by at least
							// 5 since the last refresh, for example at 5, 10 and 15, which keeps
							// refreshes to about twenty per download.
							NotificationController.getInstance(App.getInstance()).refreshDownloadAppNotify(percent, progress);
							prePercent = percent;
						}
					}
					outputStream.flush();
					// Installation starts only when the file's MD5 equals the value sent with the
					// update info; otherwise the file stays in the cache and a toast is shown.
					if (MD5Util.calculateMD5(newApp).equals(md5)) {
						ConfigManager.startToInstallApp(App.getInstance(), newApp);
					} else {
						ToastUtil.showToast("Wrong file!");
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs after success, after an MD5 mismatch and after any I/O failure, so the
					// progress notification is removed in each case.
					NotificationController.getInstance(App.getInstance()).cancelDownloadNotification();
					if (inputStream != null) {
						// Each stream is closed in its own try, so a failure closing one does not
						// skip the other.
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}


}
