/*
 * Reads a camera's orientation and power-line frequency over the activity's device connection and
 * shows each in a radio group. It writes a value back to the device when the user picks a
 * different button, and the other rows open further setting fragments through the activity. Each
 * setting keeps two values: mPre… is the value the device last confirmed, and mCurr… is the
 * candidate being sent. Reads start in onActivityCreated, and every reply arrives in onSuccess or
 * onFailure, which route it by its request command. Checking a button in code also fires
 * onCheckedChanged, so a per-group flag is cleared just before such a check, and the one callback
 * it causes is consumed instead of sent.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.DeviceSettingActivity;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.Orientation;
import com.velravik.video.sdk.device.constant.PowerFrequency;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetOrientaionResult;
import com.velravik.video.sdk.device.result.GetPowerFrequencyResult;

/**
 * @Description: 摄像机配置页面
 */
public class DevParamSettingFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, DeviceResultHandler {

	/**
	 * Set in onAttach and used for the device, the channel, the progress dialog and navigation;
	 * the host must be a DeviceSettingActivity or the cast throws ClassCastException.
	 */
	private DeviceSettingActivity mActivity;
	private RadioGroup mFlipSettingGroup, mPowerSettingGroup;
	private RadioButton mNormalBtn, mHorizentalBtn, mVerticalBtn, m180Btn, mLowerFrequencyBtn, mHigherFrequencyBtn;
	private RelativeLayout mOSDSettingRL, mTimeSettingRL, mInitializedSettingRL, mWifiSettingRL, mLocalNetworkSettingRL;

	/**
	 * mPre holds the device-confirmed value; mCurr differs from it only between a user pick and
	 * the reply to the set request.
	 */
	private Orientation mCurrOrientation, mPreOrientation;
	private PowerFrequency mCurrFrequency, mPreFrequency;
	/**
	 * False means the group's next onCheckedChanged comes from code and must not send anything;
	 * onCheckedChanged re-arms the flag after skipping one such call.
	 */
	private boolean mFlipChangedEnable, mPowerFreqChangedEnable;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (DeviceSettingActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.dev_param_setting_page, null);

		// Cleared on every view creation so the button checks made when the first reads return are
		// not sent back to the device.
		mFlipChangedEnable = false;
		mPowerFreqChangedEnable = false;

		mFlipSettingGroup = (RadioGroup) view.findViewById(R.id.page_flip_setting_group);
		mPowerSettingGroup = (RadioGroup) view.findViewById(R.id.power_frequency_setting_group);
		mNormalBtn = (RadioButton) view.findViewById(R.id.btn_page_normal);
		mHorizentalBtn = (RadioButton) view.findViewById(R.id.btn_page_horizental);
		mVerticalBtn = (RadioButton) view.findViewById(R.id.btn_page_vertical);
		m180Btn = (RadioButton) view.findViewById(R.id.btn_page_180);
		mLowerFrequencyBtn = (RadioButton) view.findViewById(R.id.btn_power_frequency_50);
		mHigherFrequencyBtn = (RadioButton) view.findViewById(R.id.btn_power_frequency_60);
		mOSDSettingRL = (RelativeLayout) view.findViewById(R.id.osd_setting_layout);
		mTimeSettingRL = (RelativeLayout) view.findViewById(R.id.time_setting_layout);
		mWifiSettingRL = (RelativeLayout) view.findViewById(R.id.wifi_setting_layout);
		mLocalNetworkSettingRL = (RelativeLayout) view.findViewById(R.id.local_network_setting_layout);
		mInitializedSettingRL = (RelativeLayout) view.findViewById(R.id.initialize_layout);

		mFlipSettingGroup.setOnCheckedChangeListener(this);
		mPowerSettingGroup.setOnCheckedChangeListener(this);
		mOSDSettingRL.setOnClickListener(this);
		mTimeSettingRL.setOnClickListener(this);
		mWifiSettingRL.setOnClickListener(this);
		mLocalNetworkSettingRL.setOnClickListener(this);
		mInitializedSettingRL.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both reads run at once with the same handler; the replies are told apart only by their
		// request command.
		requestGetFlipInfo();
		requestGetPowerFrequency();
	}

	/**
	 * 获取翻转状态
	 */
	private void requestGetFlipInfo() {
		mActivity.showProgressDialog(getString(R.string.wait));
		mActivity.mDevice.getConnection().getOrientation(0, mActivity.mDeviceChannel, this);
	}

	/**
	 * 设置翻转状态
	 */
	private void requestSetFlipInfo() {
		mActivity.showProgressDialog(getString(R.string.setting));
		// Sends the candidate just set by onCheckedChanged; mPreOrientation stays unchanged until
		// onSuccess confirms it.
		mActivity.mDevice.getConnection().setOrientation(0, mActivity.mDeviceChannel, mCurrOrientation, this);
	}

	/**
	 * 获取电源频率
	 */
	private void requestGetPowerFrequency() {
		mActivity.showProgressDialog(getString(R.string.wait));
		mActivity.mDevice.getConnection().getPowerFrequency(0, mActivity.mDeviceChannel, this);
	}

	/**
	 * 设置电源频率
	 */
	private void requestSetPowerFrequency() {
		mActivity.showProgressDialog(getString(R.string.setting));
		mActivity.mDevice.getConnection().setPowerFrequency(0, mActivity.mDeviceChannel, mCurrFrequency, this);
	}

	/**
	 * Checks the button for the confirmed value, not the candidate, and sets the flag before the
	 * check so the onCheckedChanged it triggers sees listenerEnable; every caller passes false. If
	 * mPreOrientation is null or matches no branch, neither the flag nor any button changes.
	 */
	private void setPageFlipView(boolean listenerEnable) {
		if (Orientation.UPRIGHT.equals(mPreOrientation)) {
			mFlipChangedEnable = listenerEnable;
			mNormalBtn.setChecked(true);
		} else if (Orientation.HORIZONTAL.equals(mPreOrientation)) {
			mFlipChangedEnable = listenerEnable;
			mHorizentalBtn.setChecked(true);
		} else if (Orientation.VERTICAL.equals(mPreOrientation)) {
			mFlipChangedEnable = listenerEnable;
			mVerticalBtn.setChecked(true);
		} else if (Orientation.TURN180.equals(mPreOrientation)) {
			mFlipChangedEnable = listenerEnable;
			m180Btn.setChecked(true);
		}
	}

	/**
	 * Same pattern as setPageFlipView for the two frequency buttons; any other or null
	 * mPreFrequency changes nothing.
	 */
	private void setPowerFrequencyView(boolean listenerEnable) {
		if (PowerFrequency._50HZ.equals(mPreFrequency)) {
			mPowerFreqChangedEnable = listenerEnable;
			mLowerFrequencyBtn.setChecked(true);
		} else if (PowerFrequency._60HZ.equals(mPreFrequency)) {
			mPowerFreqChangedEnable = listenerEnable;
			mHigherFrequencyBtn.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Each row opens a new fragment instance through the activity; other ids are ignored.
		switch (v.getId()) {
			case R.id.wifi_setting_layout:
				mActivity.showFragment(new DevWifiSettingFragment());
				break;
			case R.id.local_network_setting_layout:
				mActivity.showFragment(new DevLocalNetworkSettingFragment());
				break;
			case R.id.osd_setting_layout:
				mActivity.showFragment(new DevOSDSettingFragment());
				break;
			case R.id.time_setting_layout:
				mActivity.showFragment(new DevTimeSettingFragment());
				break;
			case R.id.initialize_layout:
				mActivity.showFragment(new DevInitSettingFragment());
				break;
		}
	}

	@Override
	synchronized public void onCheckedChanged(RadioGroup group, int checkedId) {
		// First maps the checked button to a candidate value; any other id, such as the -1 a
		// cleared group reports, returns before anything is sent.
		switch (checkedId) {
			case R.id.btn_page_normal:
				mCurrOrientation = Orientation.UPRIGHT;
				break;
			case R.id.btn_page_horizental:
				mCurrOrientation = Orientation.HORIZONTAL;
				break;
			case R.id.btn_page_vertical:
				mCurrOrientation = Orientation.VERTICAL;
				break;
			case R.id.btn_page_180:
				mCurrOrientation = Orientation.TURN180;
				break;
			case R.id.btn_power_frequency_50:
				mCurrFrequency = PowerFrequency._50HZ;
				break;
			case R.id.btn_power_frequency_60:
				mCurrFrequency = PowerFrequency._60HZ;
				break;
			default:
				return;
		}
		// Then decides per group whether the change came from the user. Example: a read returns
		// HORIZONTAL, and setPageFlipView(false) clears the flag and checks mHorizentalBtn. This
		// call then sets HORIZONTAL, finds the flag false, re-arms it and restores mCurr from
		// mPre, so nothing is sent. A later tap on btn_page_vertical sets VERTICAL and calls
		// requestSetFlipInfo.
		switch (group.getId()) {
			case R.id.page_flip_setting_group:
				if (mFlipChangedEnable) {
					requestSetFlipInfo();
				} else {
					mFlipChangedEnable = true;
					mCurrOrientation = mPreOrientation;
				}
				break;
			case R.id.power_frequency_setting_group:
				if (mPowerFreqChangedEnable) {
					requestSetPowerFrequency();
				} else {
					mPowerFreqChangedEnable = true;
					mCurrFrequency = mPreFrequency;
				}
				break;
		}
	}

	@Override
	public void onFailure(DeviceResult deviceResult, int errorCode) {
		// Every reply closes the progress dialog before it is routed by command.
		mActivity.dismissProgressDialog();
		DeviceCmd command = deviceResult.getRequestCommand();
		// A failed read leaves the flip buttons unchecked and lets the first pick be sent.
		if (DeviceCmd.getOrientation.equals(command)) {
			mFlipChangedEnable = true;
		} else if (DeviceCmd.setOrientation.equals(command)) {
			ToastUtil.showToast(R.string.failed_prompt);
			// Rolls the candidate back and rechecks the confirmed button with the flag cleared, so
			// restoring the view does not resend the old value.
			mCurrOrientation = mPreOrientation;
			setPageFlipView(false);
		} else if (DeviceCmd.getPowerFrequency.equals(command)) {
			// When the frequency cannot be read, the group and its buttons are disabled.
			mPowerSettingGroup.setEnabled(false);
			mLowerFrequencyBtn.setEnabled(false);
			mHigherFrequencyBtn.setEnabled(false);
		} else if (DeviceCmd.setPowerFrequency.equals(command)) {
			ToastUtil.showToast(R.string.failed_prompt);
			// Same rollback as for orientation, applied to the frequency group.
			mCurrFrequency = mPreFrequency;
			setPowerFrequencyView(false);
		}
	}

	@Override
	public void onSuccess(DeviceResult deviceResult) {
		mActivity.dismissProgressDialog();
		DeviceCmd command = deviceResult.getRequestCommand();
		if (DeviceCmd.getOrientation.equals(command)) {
			GetOrientaionResult result = (GetOrientaionResult) deviceResult;
			// The read value becomes both confirmed and candidate before the button is checked
			// with the flag cleared.
			mPreOrientation = mCurrOrientation = result.getOrientation();
			setPageFlipView(false);
		} else if (DeviceCmd.setOrientation.equals(command)) {
			ToastUtil.showToast(R.string.success_prompt);
			// The device accepted the candidate, so it becomes the value later failures roll back
			// to.
			mPreOrientation = mCurrOrientation;
		} else if (DeviceCmd.getPowerFrequency.equals(command)) {
			GetPowerFrequencyResult result = (GetPowerFrequencyResult) deviceResult;
			mPreFrequency = mCurrFrequency = result.getPowerFrequency();
			setPowerFrequencyView(false);
		} else if (DeviceCmd.setPowerFrequency.equals(command)) {
			ToastUtil.showToast(R.string.success_prompt);
			mPreFrequency = mCurrFrequency;
		}
	}

}
