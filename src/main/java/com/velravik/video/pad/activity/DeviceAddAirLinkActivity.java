/*
 * Sends Wi-Fi credentials to a device over AirLink, for DHCP or with a static address, then polls
 * the platform until the device reports online, within a 60-second countdown. A button press
 * starts the AirLink send, the countdown Timer and the first poll. Each reply that is not yet
 * online sends the next poll, and an AirLink SUCCESS adds one more poll and changes the progress
 * text. The shared flags isCancel and isTimeOut end the loop. Dismissing the progress dialog sets
 * isCancel, stops AirLink and cancels the timer, and the countdown reaching zero sets isTimeOut
 * and dismisses that dialog. When the device comes online, the screen either opens
 * DeviceAddActivity or returns RESULT_OK, depending on the intent's open type.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.pad.utils.VoiceConntionUtil;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.device.constant.AirLinkResult;
import com.velravik.video.sdk.device.constant.WifiEnctype;
import com.velravik.video.sdk.device.entity.AirLink;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.DeviceAddState;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceAddStateResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceAddAirLinkActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "DeviceAddAirLinkActivity";

	private VoiceConntionUtil.ConntionParam mConnParam;
	private Button mSend;
	private String mDevId;
	private ImageButton mBackBtn;
	private TextView mTitleTv;
	private Session mSession;
	private int mOpenType;

	private ProgressDialog mProDialog;
	private Timer mTimer;
	private final long DEFAULT_TIMEOUT = 60 * 1000;
	/**
	 * Remaining time in milliseconds, counted down by the timer and also passed to AirLink.start
	 * as that send's limit.
	 */
	private long timeOut = DEFAULT_TIMEOUT;

	/**
	 * Set when the progress dialog is dismissed and cleared each time it is shown; while set, poll
	 * replies send no new poll and AirLink results are ignored.
	 */
	private boolean isCancel;
	/**
	 * Incremented before each poll, so the first poll uses 0; only a reply whose ID equals the
	 * latest value is handled, which drops replies to earlier polls.
	 */
	private int mRequestCode = -1;
	private boolean isTimeOut;

	/**
	 * A new instance handles each poll; on failure it shows the mapped error and closes the
	 * progress dialog, whose dismiss listener ends the round.
	 */
	class CheckDeviceHandler implements PlatformResultHandler {

		@Override
		public void onCommandExecFailure(PlatformResult result, int errorCode) {
			ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
			dissSendProgressDia();
		}

		@Override
		public void onOtherFailure(PlatformResult result, HttpException exception) {
			// The message comes from the result's error code, not from the exception.
			ToastUtil.showToast(ErrorCode.getPlatformErrorString(result.getErrorCode()));
			dissSendProgressDia();
		}

		@Override
		public void onSuccess(PlatformResult result) {
			LogUtil.d(TAG, Integer.valueOf(result.getRequestId()));
			LogUtil.d(TAG, Integer.valueOf(mRequestCode));

			if (result.getRequestId() == mRequestCode) {
				ArrayList<DeviceAddState> list = (ArrayList<DeviceAddState>) ((GetDeviceAddStateResult) result)
						.getDeviceState();
				// Only the entry for mDevId counts; while the round is live, online ends it,
				// otherwise the next poll is sent at once with no delay between requests.
				for (DeviceAddState deviceAddState : list) {
					if (deviceAddState.getDeviceId().equals(mDevId)) {
						LogUtil.d(TAG, "OnlineType : " + deviceAddState.getOnlineType());
						LogUtil.d("isCancel : ", "isCancel : " + isCancel);
						LogUtil.d(TAG, "isTimeOut : " + isTimeOut);
						if (deviceAddState.getOnlineType() == OnlineType.ONLINE && !isCancel && !isTimeOut) {
							ToastUtil.showToast(R.string.add_device_has_online);
							// ADD_DEVICE moves on to naming in DeviceAddActivity with
							// START_BY_OTHER, which adds without another state check; every other
							// open type returns RESULT_OK.
							if (mOpenType == DeviceAddTypeActivity.ADD_DEVICE) {
								DeviceAddActivity.startActivityForResult(context, mDevId,
										DeviceAddActivity.START_BY_OTHER);
							} else if (mOpenType == DeviceAddTypeActivity.NETWORK_SETTING) {
								setResult(Activity.RESULT_OK);
								finish();
							} else {
								setResult(Activity.RESULT_OK);
								finish();
							}

						} else if (!(isCancel || isTimeOut)) {
							sendCheckTask();
							LogUtil.d(TAG, "sendCheckTask again ....");
						}
					}
				}
			}

		}

	}

	/** AirLink结果监听 */
	AirLink.OnReceiveAirLinkListener airLinkListener = new AirLink.OnReceiveAirLinkListener() {

		@Override
		public void onReceiveAirLinkResult(AirLinkResult result) {
			if (!isCancel) {
				if (AirLinkResult.ERROR == result) {
					LogUtil.d(TAG, "AirLinkResult.ERROR");
					dissSendProgressDia();
					showAirlinkDia(context.getString(R.string.airlink_dev_error));
				} else if (AirLinkResult.SUCCESS == result) {
					LogUtil.d(TAG, "AirLinkResult.SUCCESS");
					// SUCCESS adds a poll alongside the loop the button started and re-shows the
					// progress dialog, which also clears isCancel.
					sendCheckTask();
					showSendProgressDia(getString(R.string.check_device_info));
				} else if (AirLinkResult.TIMEOUT == result) {
					LogUtil.d(TAG, "AirLinkResult.TIMEOUT");
					dissSendProgressDia();
					showAirlinkDia(context.getString(R.string.airlink_dev_timeout));
				}
			}
		}
	};

	public static void startActivityForResult(Activity fromActivity, VoiceConntionUtil.ConntionParam connParam,
			String deviceId, int openType) {
		Intent intent = new Intent();
		intent.setClass(fromActivity, DeviceAddAirLinkActivity.class);
		intent.putExtra("voice_param", connParam);
		intent.putExtra("com.velravik.video.pad.DEVICE_ID", deviceId);
		intent.putExtra("open_type", openType);
		fromActivity.startActivityForResult(intent, 1);
		fromActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airlink_send);
		initView();
		setListener();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mConnParam = (VoiceConntionUtil.ConntionParam) intent.getSerializableExtra("voice_param");
			mDevId = intent.getStringExtra("com.velravik.video.pad.DEVICE_ID");
			// open_type defaults to 0 when the extra is missing.
			mOpenType = intent.getIntExtra("open_type", 0);
		}
		mSession = Velravik.getSession();
		mTitleTv.setText(R.string.airlink_connect_title);
		mTitleTv.setVisibility(View.VISIBLE);
		mBackBtn.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		mSend.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
	}

	private void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.btn_back_to_home);
		mTitleTv = (TextView) findViewById(R.id.title_function);
		mSend = (Button) findViewById(R.id.send_airlink_btn);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.send_airlink_btn:
			/** 发送Ip信息到设备 */
			timeOut = DEFAULT_TIMEOUT;
			sendIpInfo2Device();
			/** 轮询该设备状态 */
			checkDevState();
			break;
		case R.id.btn_back_to_home:
			finish();
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			break;
		default:
			break;
		}
	}

	private void checkDevState() {
		isTimeOut = false;
		timeOut = DEFAULT_TIMEOUT;
		startTimeoutTimer();
		sendCheckTask();
	}

	private void startTimeoutTimer() {
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// Starting at 60 000, the first tick at 1 s leaves 59 000, and the sixtieth tick,
				// about 60 s in, reaches exactly 0 and ends the round.
				if ((timeOut -= 1000) == 0 ) {
					isTimeOut = true;
					dissSendProgressDia();
				}
				LogUtil.d(TAG, "timeout : " + timeOut);
			}
		}, 1000, 1000);
	}

	private void sendIpInfo2Device() {
		LogUtil.d(TAG, "mOpenType : " + mOpenType + " / 1");
		LogUtil.d(TAG, "mSsid : " + mConnParam.mSsid);
		LogUtil.d(TAG, "mIp : " + mConnParam.mIp);
		LogUtil.d(TAG, "mSubnetMask : " + mConnParam.mSubnetMask);
		LogUtil.d(TAG, "mGateWay : " + mConnParam.mGateWay);
		LogUtil.d(TAG, "mMainDns : " + mConnParam.mMainDns);
		LogUtil.d(TAG, "mSecDns : " + mConnParam.mSecDns);
		LogUtil.d(TAG, "mEnctype : " + mConnParam.mEnctype);

		// With DHCP only the SSID, password and encryption type are sent; otherwise the static IP,
		// mask, gateway and both DNS servers go as well.
		if (mConnParam.mIsDhcp) {
			/** 动态分配Ip地址 */
			AirLink.start(mConnParam.mSsid, mConnParam.mPassword, WifiEnctype.getEnctype(mConnParam.mEnctype), timeOut,
					airLinkListener);
		} else {
			/** 手动分配Ip地址 */
			AirLink.start(mConnParam.mSsid, mConnParam.mPassword, WifiEnctype.getEnctype(mConnParam.mEnctype),
					mConnParam.mIp, mConnParam.mSubnetMask, mConnParam.mGateWay, mConnParam.mMainDns,
					mConnParam.mSecDns, timeOut, airLinkListener);
		}
		showSendProgressDia(getString(R.string.send_info_to_device));
	}

	/** 发送轮询信息 */
	public void sendCheckTask() {
		LogUtil.d(TAG, "sendCheckTask start ...");
		// Each poll asks about the single mDevId and gets a fresh handler.
		mSession.getDeviceAddState(++mRequestCode, Arrays.asList(new String[] { mDevId }), 1,
				1, new CheckDeviceHandler());
	}

	private void showSendProgressDia(String msg) {
		// Every show clears isCancel, which re-arms the poll loop and AirLink result handling.
		isCancel = false;
		if (mProDialog != null) {
			mProDialog.setMessage(msg);
			mProDialog.show();
		} else {
			mProDialog = new ProgressDialog(this);
			mProDialog.setMessage(msg);
			mProDialog.setCanceledOnTouchOutside(false);
			// Attached once, on first creation, and kept by the reused dialog, so any later
			// dismissal, including the user cancelling it with back, ends the round.
			mProDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					isCancel = true;
					LogUtil.d(TAG, "dismiss : " + isCancel);
					// The timeout toast appears only when the countdown caused the dismissal.
					if (isTimeOut) {
						ToastUtil.showToast(R.string.connect_timeout, Toast.LENGTH_LONG);
					}
					if (mTimer != null) {
						mTimer.cancel();
					}
					AirLink.stop();
				}
			});
			mProDialog.show();
		}

	}

	private void dissSendProgressDia() {
		if (mProDialog != null) {
			mProDialog.dismiss();
		}
	}

	/** 显示AirLink错误信息 */
	private void showAirlinkDia(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Closing the error alert also stops AirLink.
				AirLink.stop();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A round still in progress resumes its countdown from the remaining time.
		if (mTimer == null && mProDialog != null && mProDialog.isShowing() && !isCancel && !isTimeOut) {
			startTimeoutTimer();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen stops the send and clears mTimer, so onStart can restart the
		// countdown from the remaining timeOut.
		AirLink.stop();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
