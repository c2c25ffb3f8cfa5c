/*
 * Shows a device's clock and time zone, keeps the clock ticking locally, and lets the user change
 * either value or copy the phone's time and zone to the device. Once the activity exists a read is
 * sent, and its onSuccess stores the TimeInfo, renders both values and starts a one-second Timer.
 * That timer's task bumps mCurrDevTime and posts to mHandle, which redraws on the main thread. The
 * dialogs send their picks back through the same mHandle. Every write cancels the timer first;
 * onSuccess then restarts it from the written value, while onFailure reads the device again.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.DeviceSettingActivity;
import com.velravik.video.pad.utils.DateAndTimeDialog;
import com.velravik.video.pad.utils.DateTimeUtils;
import com.velravik.video.pad.utils.TimeZoneDialog;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.TimeInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetTimeInfoResult;

import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备时间设置页面
 * */
public class DevTimeSettingFragment extends BaseFragment implements
		DeviceResultHandler, View.OnClickListener {

	/**
	 * Public message codes that mHandle's switch treats as results from the time-zone and
	 * date-time dialogs given mHandle; they must stay distinct from REQUEST_UPDATE_TIME.
	 */
	public static final int REQUEST_DIALOG_TIME_ZONE = 1; // 时区设置对话框请求码
	public static final int REQUEST_DIALOG_DATE_TIME_PICK = 2; // 日期时间选择对话框请求码

	/**
	 * Message code the timer task posts once per tick so the redraw runs on the main thread
	 * instead of the Timer thread.
	 */
	private static final int REQUEST_UPDATE_TIME = 0; // 更新时间请求码

	private TextView mDevTimeTV; // 设备时间文本
	private TextView mDevTimeZoneTV; // 设备时区文本

	private RelativeLayout mDevTimeSettingRL; // 时间设置布局
	private RelativeLayout mDevTimeZoneSettingRL; // 时区设置布局
	private RelativeLayout mDevSyncRL;

	private DeviceSettingActivity mActivity;
	/**
	 * Device time in seconds, not milliseconds: it is multiplied by 1000 before formatting, and
	 * the timer adds one per tick.
	 */
	private long mCurrDevTime; // 当前设备时间
	/**
	 * mPreDevTime and mPreDevTimeZone hold the values last read from or written to the device;
	 * mPreDevTimeZone also sets the zone every displayed and parsed string uses.
	 */
	private long mPreDevTime; // 前一次设备时间
	private TimeZone mCurrDevTimeZone; // 当前设备时区
	private TimeZone mPreDevTimeZone; // 前一次设备时区
	/**
	 * Null until the first successful read; the time-zone branch of mHandle checks for this, while
	 * the sync dialog creates a fresh TimeInfo in that case.
	 */
	private TimeInfo mTimeInfo; // 设备时间数据

	private Timer mTimer; // 定时器（用于时间走动）

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (DeviceSettingActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.dev_time_setting_page, null);
		mDevTimeTV = (TextView) root.findViewById(R.id.time_content);
		mDevTimeZoneTV = (TextView) root.findViewById(R.id.timezone_content);

		mDevTimeSettingRL = (RelativeLayout) root
				.findViewById(R.id.dev_time_setting_layout);
		mDevTimeZoneSettingRL = (RelativeLayout) root
				.findViewById(R.id.dev_timezone_setting_layout);
		mDevSyncRL = (RelativeLayout) root
				.findViewById(R.id.sync_phone_setting_layout);

		mDevTimeTV.setVisibility(View.INVISIBLE);
		mDevTimeZoneTV.setVisibility(View.INVISIBLE);

		mDevTimeSettingRL.setOnClickListener(this);
		mDevTimeZoneSettingRL.setOnClickListener(this);
		mDevSyncRL.setOnClickListener(this);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads only once the host activity exists, since the request goes through mActivity's
		// device connection and progress dialog.
		requestGetTimeInfo();
	}

	private void requestGetTimeInfo() {
		mActivity.showProgressDialog(getString(R.string.wait));
		mActivity.mDevice.getConnection().getTimeInfo(0, mActivity.mDeviceChannel, this);
	}

	private void requestSetTimeInfo() {
		mActivity.showProgressDialog(getString(R.string.setting));
		mActivity.mDevice.getConnection().setTimeInfo(0, mActivity.mDeviceChannel, mTimeInfo, this);
	}

	private void startTimer() {
		mTimer = new Timer();
		// Delay 0 and period 1000 ms, so the first tick runs at once and then one follows each
		// second; for example, a read returning 100 moves mCurrDevTime to 101, 102 and so on.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mCurrDevTime++;
				mHandle.sendEmptyMessage(REQUEST_UPDATE_TIME);
			}
		}, 0, 1000);
	}

	/**
	 * Can be called when no timer exists; nulling the field lets startTimer build a fresh Timer,
	 * since a cancelled Timer cannot schedule more tasks.
	 */
	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelTimer();
	}

	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_UPDATE_TIME:
				mDevTimeTV.setText(DateTimeUtils.getDateTime(
						mCurrDevTime * 1000L,
						"yyyy-MM-dd HH:mm:ss",
						mPreDevTimeZone.getDisplayName(false,
								TimeZone.SHORT, Locale.ENGLISH)));
				break;
			case REQUEST_DIALOG_TIME_ZONE:
				// 更改时区
				String timeZone = (String) msg.obj;
				// A write is sent only for a different zone, and only after a read has filled
				// mTimeInfo; the ticking mCurrDevTime is written too, so the device keeps its
				// current time while the zone changes.
				if (mTimeInfo != null && !mTimeInfo.getTimeZone().equals(timeZone)) {
					cancelTimer();
					mTimeInfo.setTimeZone(timeZone);
					mTimeInfo.setNowTime(mCurrDevTime);
					requestSetTimeInfo();
				}
				break;
			case REQUEST_DIALOG_DATE_TIME_PICK:
				// 更改时间
				String dateTime = (String) msg.obj;
				// The picked string is parsed in the device's displayed zone, giving milliseconds;
				// dividing by 1000 matches the seconds kept in TimeInfo, so a pick of 5000 ms
				// compares as 5. The comparison is with the last read or written time, not the
				// ticking one.
				long newTime = DateTimeUtils
						.convertStringTimeToLong(
								dateTime,
								"yyyy-MM-dd HH:mm:ss",
								mPreDevTimeZone.getDisplayName(
										false, TimeZone.SHORT,
										Locale.ENGLISH));
				if (mTimeInfo.getNowTime() != newTime / 1000L) {
					cancelTimer();
					mTimeInfo.setNowTime(newTime / 1000L);
					requestSetTimeInfo();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onFailure(DeviceResult deviceResult, int errorType) {
		mActivity.dismissProgressDialog();
		DeviceCmd deviceCmd = deviceResult.getRequestCommand();
		// A failed read hides both values instead of leaving them blank or stale; a failed write
		// shows a toast and reads the values from the device again.
		if (DeviceCmd.getTimeInfo.equals(deviceCmd)) {
			mDevTimeTV.setVisibility(View.INVISIBLE);
			mDevTimeZoneTV.setVisibility(View.INVISIBLE);
		} else if (DeviceCmd.setTimeInfo.equals(deviceCmd)) {
			ToastUtil.showToast(R.string.failed_prompt);
			requestGetTimeInfo();
		}
	}

	@Override
	public void onSuccess(DeviceResult deviceResult) {
		mActivity.dismissProgressDialog();
		DeviceCmd deviceCmd = deviceResult.getRequestCommand();
		if (DeviceCmd.getTimeInfo.equals(deviceCmd)) {
			mDevTimeTV.setVisibility(View.VISIBLE);
			mDevTimeZoneTV.setVisibility(View.VISIBLE);
			GetTimeInfoResult result = (GetTimeInfoResult) deviceResult;
			mTimeInfo = result.getTimeInfo();
			// The confirmed and the ticking values both start from the device's answer; the
			// ticking copy then moves ahead as the timer runs.
			mPreDevTime = mCurrDevTime = mTimeInfo.getNowTime();
			mPreDevTimeZone = mCurrDevTimeZone = mTimeInfo.getTimeZone();
			mDevTimeTV.setText(DateTimeUtils.getDateTime(mPreDevTime * 1000L,
					"yyyy-MM-dd HH:mm:ss",
					mPreDevTimeZone.getDisplayName(false, TimeZone.SHORT,
							Locale.ENGLISH)));
			mDevTimeZoneTV.setText(mPreDevTimeZone.getDisplayName(false,
					TimeZone.SHORT, Locale.ENGLISH));
			startTimer();
		} else if (DeviceCmd.setTimeInfo.equals(deviceCmd)) {
			mDevTimeTV.setVisibility(View.VISIBLE);
			mDevTimeZoneTV.setVisibility(View.VISIBLE);
			// After a write, the values come from the local mTimeInfo that was sent rather than
			// from a fresh read.
			mPreDevTime = mCurrDevTime = mTimeInfo.getNowTime();
			mPreDevTimeZone = mCurrDevTimeZone = mTimeInfo.getTimeZone();
			mDevTimeTV.setText(DateTimeUtils.getDateTime(mPreDevTime * 1000L,
					"yyyy-MM-dd HH:mm:ss",
					mPreDevTimeZone.getDisplayName(false, TimeZone.SHORT,
							Locale.ENGLISH)));
			mDevTimeZoneTV.setText(mPreDevTimeZone.getDisplayName(false,
					TimeZone.SHORT, Locale.ENGLISH));
			startTimer();
			ToastUtil.showToast(R.string.success_prompt);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dev_time_setting_layout:
			// No zone yet means no successful read, so the picker is not opened.
			if (mPreDevTimeZone == null) {
				break;
			}
			// The picker starts at the phone's current moment formatted in the device's zone, not
			// at the device's own time.
			new DateAndTimeDialog(mActivity)
					.setHandler(mHandle)
					.setDateAndTime(
							DateTimeUtils
									.getDateTime(
											System.currentTimeMillis(),
											"yyyy-MM-dd HH:mm:ss",
											mPreDevTimeZone.getDisplayName(false,
													TimeZone.SHORT,
													Locale.ENGLISH)))
					.createBuilder().show();
			break;
		case R.id.dev_timezone_setting_layout:
			new TimeZoneDialog(mActivity).setHandler(mHandle).createBuilder()
					.show();
			break;
		case R.id.sync_phone_setting_layout:
			createSyncDialog();
			break;
		}
	}

	/**
	 * 同步设备时间为手机时间
	 */
	public void createSyncDialog() {
		new AlertDialog.Builder(mActivity).setTitle(R.string.sync_time)
				.setMessage(R.string.is_sync_time)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mTimeInfo == null) {
							mTimeInfo = new TimeInfo();
						}
						cancelTimer();
						// Phone time is converted to seconds, and the zone to the phone default's
						// short English name, the same form the display uses.
						mTimeInfo.setNowTime(System.currentTimeMillis() / 1000L);
						mTimeInfo.setTimeZone(TimeZone.getDefault()
								.getDisplayName(false, TimeZone.SHORT,
										Locale.ENGLISH));
						requestSetTimeInfo();
					}
				}).setNegativeButton(android.R.string.cancel, null).create()
				.show();
	}

}
