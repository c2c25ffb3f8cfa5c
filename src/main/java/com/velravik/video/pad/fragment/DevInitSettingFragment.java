/*
 * Offers three device actions, reboot, SD card format and factory reset, each behind a
 * confirmation dialog. A row click picks an INIT_ constant. showInitDialog uses that constant both
 * for the dialog message and, on OK, to choose the request sent over the host
 * DeviceSettingActivity's device connection on its channel. A progress dialog stays up until the
 * DeviceResultHandler callbacks close it and show a success or failure toast.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.DeviceSettingActivity;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;

public class DevInitSettingFragment extends BaseFragment implements View.OnClickListener, DeviceResultHandler{
	private RelativeLayout mRebootRL;
	private RelativeLayout mFormatRL;
	private RelativeLayout mResetRL;
	
	/**
	 * Codes that tie a clicked row to its dialog message and to the request sent when the user
	 * confirms.
	 */
	private static final int INIT_RESTART = 0;
	private static final int INIT_SD = 1;
	private static final int INIT_SETTINGS = 2;
	private DeviceSettingActivity mActivity; 

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires a DeviceSettingActivity host, whose mDevice and mDeviceChannel every
		// request uses.
		mActivity = (DeviceSettingActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.dev_initialize_setting_page, null);
		mRebootRL = (RelativeLayout)view.findViewById(R.id.reboot_device_setting_layout);
		mFormatRL = (RelativeLayout)view.findViewById(R.id.format_sdcard_setting_layout);
		mResetRL = (RelativeLayout)view.findViewById(R.id.restore_factory_setting_layout);
		
		mRebootRL.setOnClickListener(this);
		mFormatRL.setOnClickListener(this);
		mResetRL.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * An unknown initType would leave the message null and make OK do nothing; onClick only ever
	 * passes the three constants.
	 */
	private void showInitDialog(int initType) {
		String message = null;
		switch (initType) {
		case INIT_RESTART:
			message = getResources().getString(R.string.init_restart_notice);
			break;
		case INIT_SD:
			message = getResources().getString(R.string.init_sd_notice);
			break;
		case INIT_SETTINGS:
			message = getResources().getString(R.string.init_settings_notice);
			break;
		}
		
		new AlertDialog.Builder(mActivity).setTitle(R.string.init_notice).setMessage(message)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// initType is read inside this anonymous listener, so it must stay effectively
				// final. The cancel button has no listener and only closes the dialog.
				switch (initType) {
				case INIT_RESTART:
					requestReboot();
					break;
				case INIT_SD:
					requestClearSdcard();
					break;
				case INIT_SETTINGS:
					requestReset();
					break;
				}
			}
		}).setNegativeButton(android.R.string.cancel, null).create().show();
	}

	/**
	 * Each request shows a progress dialog that only onSuccess or onFailure dismisses, so this
	 * fragment is passed as the handler.
	 */
	public void requestReboot() {
		mActivity.showProgressDialog(getString(R.string.setting));
		mActivity.mDevice.getConnection().reboot(0, mActivity.mDeviceChannel, this);
	}
	public void requestClearSdcard() {
		mActivity.showProgressDialog(getString(R.string.setting));
		mActivity.mDevice.getConnection().formatSdcard(0, mActivity.mDeviceChannel, this);
	}
	public void requestReset() {
		mActivity.showProgressDialog(getString(R.string.setting));
		mActivity.mDevice.getConnection().factoryReset(0, mActivity.mDeviceChannel, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reboot_device_setting_layout:
			showInitDialog(INIT_RESTART);
			break;
		case R.id.format_sdcard_setting_layout:
			showInitDialog(INIT_SD);
			break;
		case R.id.restore_factory_setting_layout:
			showInitDialog(INIT_SETTINGS);
			break;
		}
	}

	@Override
	public void onFailure(DeviceResult result, int errorCode) {
		mActivity.dismissProgressDialog();
		DeviceCmd requestCommand = result.getRequestCommand();
		if (DeviceCmd.reboot.equals(requestCommand)) {
			ToastUtil.showToast(R.string.failed_prompt);
		} else if (DeviceCmd.formatSdcard.equals(requestCommand)) {
			ToastUtil.showToast(R.string.failed_prompt);
		} else if (DeviceCmd.factoryReset.equals(requestCommand)) {
			ToastUtil.showToast(R.string.failed_prompt);
		}
	}
	@Override
	public void onSuccess(DeviceResult result) {
		mActivity.dismissProgressDialog();
		DeviceCmd requestCommand = result.getRequestCommand();
		if (DeviceCmd.reboot.equals(requestCommand)) {
			ToastUtil.showToast(R.string.success_prompt);
		} else if (DeviceCmd.formatSdcard.equals(requestCommand)) {
			ToastUtil.showToast(R.string.success_prompt);
		} else if (DeviceCmd.factoryReset.equals(requestCommand)) {
			ToastUtil.showToast(R.string.success_prompt);
		}
	}

}
