/*
 * Final AP setup step: it restores the phone's earlier network and, once the device is reported
 * online, moves on. onCreate reads the cached previous connection type and reconnects to that
 * network, and a timer refreshes the current-network label every 3 seconds, enabling Next once any
 * connection is seen. On Next, an authorized session goes straight to DeviceAddProgressDialog,
 * whose checkOnlineState callback asks the platform for the device's add state. Otherwise the app
 * first logs in again, and the result is told apart from state queries by request id -2. An online
 * report either opens the device-add screen or returns RESULT_OK, depending on the open mode.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velravik.common.utils.NetUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.preference.GlobalPrefs;
import com.velravik.video.pad.utils.ColorString;
import com.velravik.video.pad.view.DeviceAddProgressDialog;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.AppType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.DeviceAddState;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceAddStateResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceApStepFourActivity extends BaseActivity implements View.OnClickListener, PlatformResultHandler, DeviceAddProgressDialog.OnCheckDeviceOnlineStateListener, DeviceAddProgressDialog.OnKeyBackListener {

	private Button mNextStepBtn;
	private ImageButton mBackBtn;

	private TextView mTitleTv;
	private TextView mCurrentNetworkInfoTv;

	private String mDeviceId;

	private TimerTask mRefreshWifiTask;
	private Timer mRefreshWifiTimer;

	private DeviceAddProgressDialog mProgressDialog;

	private WifiManager mWifiManager;
	private ProgressDialog mWaitDialog;

	private NetUtil.ConnType mPrevConnType;
	private int mPrevWifiId;

	/**
	 * Holds only this device's id; it is the list sent with every add-state query.
	 */
	private ArrayList<String> mIdList = new ArrayList<String>();

	private int mOpenType;

	public static void startActivityForResult(Activity fromActivity, int requestCode, String deviceId, int openType) {
		Intent intent = new Intent(fromActivity, DeviceApStepFourActivity.class);
		intent.putExtra("com.velravik.video.pad.DEVICE_ID", deviceId);
		intent.putExtra(DeviceAddTypeActivity.OPEN_TYPE, openType);
		fromActivity.startActivityForResult(intent, requestCode);
		fromActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_ap_step_four);
		mCurrentNetworkInfoTv = (TextView) findViewById(R.id.ap_step_four_current_wifi_tv);
		mNextStepBtn = (Button) findViewById(R.id.ap_step_four_next_step_btn);
		mBackBtn = (ImageButton) findViewById(R.id.btn_back_to_home);
		mTitleTv = (TextView) findViewById(R.id.title_function);
		mBackBtn.setVisibility(View.VISIBLE);
		mTitleTv.setVisibility(View.VISIBLE);
		mTitleTv.setText(ColorString.getString(Color.WHITE,
				getString(R.string.dev_add_ap_actionbar_step_four)));
		mBackBtn.setOnClickListener(this);

		mNextStepBtn.setOnClickListener(this);
		// Stays disabled until the refresh timer sees a connection; once enabled, nothing here
		// disables it again.
		mNextStepBtn.setEnabled(false);

		mPrevConnType = (NetUtil.ConnType) app.getCache("cache_prev_connect_type", false);
		mDeviceId = getIntent().getStringExtra("com.velravik.video.pad.DEVICE_ID");
		mOpenType = getIntent().getIntExtra(DeviceAddTypeActivity.OPEN_TYPE, DeviceAddTypeActivity.ADD_DEVICE);
		mIdList.add(mDeviceId);

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		startRefreshNetworkInfoTimer();

		requestIdIncrease = 0;

		// 尝试重新连接原有网络
		reconnectNetwork();
	}

	private void reconnectNetwork() {
		// 取消之前的连接
		mWifiManager.disconnect();
		// TYPE_BOTH is treated like Wi-Fi, so the cached Wi-Fi network is preferred over mobile
		// data.
		if(mPrevConnType == NetUtil.ConnType.TYPE_WIFI || mPrevConnType == NetUtil.ConnType.TYPE_BOTH) {
			mPrevWifiId = (Integer) app.getCache("cache_prev_wifi_id", false);	// 上次连接的WiFi ID
			// enableNetwork with true also disables the other configured networks, steering the
			// phone back to that one network.
			mWifiManager.enableNetwork(mPrevWifiId, true);	// 连接上次的WiFi
		} else if(mPrevConnType == NetUtil.ConnType.TYPE_MOBILE) {
			NetUtil.setGprsEnabled(context, true);
		} else {
			// No cached connection type matched, so the user is asked to restore the network by
			// hand.
			ToastUtil.showToast(R.string.dev_add_ap_set_net_by_self);
		}
	}


	/**
	 * Counts failed re-logins: the first two failures show 1 and then 0 remaining tries, and the
	 * third logs the user out.
	 */
	private int maxTryTimes = 2;	// 剩余重连次数
	private int requestIdIncrease = 0; // requestId自增

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the periodic refresh so the task no longer writes to this screen's views after it
		// is gone.
		mRefreshWifiTimer.cancel();
		mRefreshWifiTimer = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 1) {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
	}

	private void startRefreshNetworkInfoTimer() {
		mRefreshWifiTimer = new Timer();
		mRefreshWifiTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the view updates are posted to the
				// UI thread.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NetUtil.ConnType type = NetUtil.getConnType(context);
						WifiInfo mCurrentWifi;
						switch (type) {
							case TYPE_MOBILE:
								mCurrentNetworkInfoTv.setText(getString(R.string.dev_add_ap_net_info,
										getString(R.string.dev_add_ap_gprs)));
								mNextStepBtn.setEnabled(true);
								break;
							case TYPE_WIFI:
								mCurrentWifi = mWifiManager.getConnectionInfo();
								mCurrentNetworkInfoTv.setText(getString(R.string.dev_add_ap_net_info,
										mCurrentWifi.getSSID().replace("\"", "")));
								mNextStepBtn.setEnabled(true);
								break;
							case TYPE_NONE:
								mCurrentNetworkInfoTv.setText(getString(R.string.dev_add_ap_net_info,
										getString(R.string.dev_add_ap_no_conn)));
								break;
							case TYPE_BOTH:
								mCurrentNetworkInfoTv.setText(getString(R.string.dev_add_ap_net_info,
										getString(R.string.dev_add_ap_gprs_wifi_both)));
								mNextStepBtn.setEnabled(true);
								break;
							default:
								break;
						}
					}
				});
			}
		};
		// The first refresh runs at once (delay 0), then every 3000 ms.
		mRefreshWifiTimer.scheduleAtFixedRate(mRefreshWifiTask, 0, 3000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ap_step_four_next_step_btn:
				NetUtil.ConnType connType = NetUtil.getConnType(context);
				if (connType != NetUtil.ConnType.TYPE_NONE) {
					// Only the AUTHOR login status skips the re-login; any other status re-logs in
					// before the device check.
					if ("com.velravik.video.pad.AUTHOR".equals(app.getLoginStatus())) {
						mProgressDialog = new DeviceAddProgressDialog(context);
						mProgressDialog.setOnCheckDeviceOnlineStateListener(DeviceApStepFourActivity.this);
						mProgressDialog.setOnKeyBackListener(DeviceApStepFourActivity.this);
						mProgressDialog.showDialog();
					} else {
						showWaitDialog();
						resetSessionKey();
					}
				} else
					ToastUtil.showToast(R.string.dev_add_ap_conn_net_to_next);
				break;

			case R.id.btn_back_to_home:
				finish();
				overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
				break;

			default:
				break;
		}
	}

	/**
	 * 用手机账号重新登录，以刷新token
	 */
	private void resetSessionKey() {
		// Request id -2 is the value every result callback checks to recognize this re-login.
		Velravik.getSession().reLogin(-2,
				app.getPushToken(),
				"",
				AppType.ANDROID_HD,
				this);
	}

	/**
	 * 提示重联对话框
	 */
	private void showWaitDialog() {
		mWaitDialog = new ProgressDialog(this);
		mWaitDialog.setMessage(getString(R.string.wait));
		mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mWaitDialog.setIndeterminate(true);
		mWaitDialog.setCancelable(false);
		mWaitDialog.show();
	}

	@Override
	public void checkOnlineState(int checkCmd) {
		if (checkCmd == 1) {
			// Command 1 starts a query, pre-incrementing the request id, so the first query after
			// a reset uses id 1; any other command dismisses the dialog and reports a server
			// failure.
			Velravik.getSession().getDeviceAddState(++requestIdIncrease, mIdList, 1, 65535, this);
		} else {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.dismissDialog();
					ToastUtil.showToast(R.string.add_device_fail_connect_server);
				}
			});
		}
	}

	// 添加过程中按返回键，关闭对话框
	@Override
	public void onKeyBack() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.dismissDialog();
				// Resetting the counter means the next query starts again from id 1.
				requestIdIncrease = 0;
			}
		});
	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int errorCode) {
		// Only re-login failures are handled; failed add-state queries are ignored here.
		if (result.getRequestId() == -2) {
			// 尝试重连失败
			mWaitDialog.dismiss();
			if (maxTryTimes > 0) {
				ToastUtil.showToast(getString(R.string.dev_add_ap_try_conn_again, (--maxTryTimes)));
			} else {
				// Retries are used up: device lists, stored account data and the cached
				// previous-network entries are cleared, all activities are finished, and the login
				// screen is started in a new task.
				app.setMyDeviceList(null);
				app.setAttentionDeviceList(null);
				app.setShareDeviceList(null);
				GlobalPrefs.getPreferences(context).removeAccountInfo();
				app.setLoginStatus("com.velravik.video.pad.NONE");
				app.finishAllActivity();
				Intent intent = new Intent("com.velravik.video.pad.intent.action.LOGIN");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				app.removeCache("cache_prev_wifi_id");
				app.removeCache("cache_prev_connect_type");
				app.removeCache("cache_prev_wifi_ssid");
				app.removeCache("cache_prev_wifi_capab");
			}
		}
	}

	@Override
	public void onOtherFailure(PlatformResult result, HttpException exception) {
		if (result.getRequestId() == -2) {
			// 尝试重连失败
			mWaitDialog.dismiss();
			if (maxTryTimes > 0) {
				ToastUtil.showToast(getString(R.string.dev_add_ap_try_conn_again, (--maxTryTimes)));
			} else {
				app.setMyDeviceList(null);
				app.setAttentionDeviceList(null);
				app.setShareDeviceList(null);
				GlobalPrefs.getPreferences(context).removeAccountInfo();
				app.setLoginStatus("com.velravik.video.pad.NONE");
				app.finishAllActivity();
				Intent intent = new Intent("com.velravik.video.pad.intent.action.LOGIN");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				app.removeCache("cache_prev_wifi_id");
				app.removeCache("cache_prev_connect_type");
				app.removeCache("cache_prev_wifi_ssid");
				app.removeCache("cache_prev_wifi_capab");
			}
		}
	}

	@Override
	public void onSuccess(PlatformResult result) {
		if (result.getRequestId() == -2) {
			// 登录成功以后再执行下一步
			mWaitDialog.dismiss();
			// Marks the session authorized so a later Next press skips the re-login, then opens
			// the same progress dialog as the authorized path.
			app.setLoginStatus("com.velravik.video.pad.AUTHOR");

			mProgressDialog = new DeviceAddProgressDialog(context);
			mProgressDialog.setOnCheckDeviceOnlineStateListener(this);
			mProgressDialog.setOnKeyBackListener(this);
			mProgressDialog.showDialog();
		} else {
			// Any result other than -2 is treated as an add-state reply.
			GetDeviceAddStateResult mAddState = (GetDeviceAddStateResult) result;
			for (DeviceAddState deviceAddStateEntity : mAddState.getDeviceState()) {
				// Only an entry for this device id that is ONLINE acts; other entries and states
				// do nothing here.
				if (deviceAddStateEntity.getDeviceId().equals(mDeviceId) && deviceAddStateEntity.getOnlineType() == OnlineType.ONLINE) {
					mProgressDialog.dismissDialog();
					requestIdIncrease = -1;
					ToastUtil.showToast(R.string.add_device_has_online);
					// When adding a device, it opens the device-add screen; in network-setting
					// mode it returns OK to the caller and closes.
					if (mOpenType == DeviceAddTypeActivity.ADD_DEVICE) {
						DeviceAddActivity.startActivityForResult(context, mDeviceId, DeviceAddActivity.START_BY_OTHER);
					} else {
						setResult(RESULT_OK);
						finish();
						overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
					}
				}
			}
		}
	}
}
