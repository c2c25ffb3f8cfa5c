/*
 * Reads the device's motion- and sound-detection levels and writes a new pair back when the user
 * picks a different radio button. onActivityCreated requests the alarm info. A successful read
 * stores it, sets both the current and previous levels, and checks the matching buttons with the
 * listeners held off. onCheckedChanged maps the chosen button to a level from 0 to 3. If either
 * level differs from the previous pair, it sends both in mAlarmInfo. A successful write makes the
 * sent levels the new previous pair; a failed one restores the previous pair and its buttons.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.DeviceSettingActivity;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.AlarmInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetAlarmInfoResult;

/**
 * 设备安防设置界面
 */
public class DevSecureSettingFragment extends BaseFragment implements DeviceResultHandler,
	RadioGroup.OnCheckedChangeListener {
	/** Activity实体*/
	private DeviceSettingActivity mActivity;
	/** 移动侦测等级分组配置*/
	private RadioGroup mMotionDetectGroup;
	/** 声音侦测等级分组配置*/
	private RadioGroup mSoundDetectGroup;
    /** 移动侦测等级关闭按钮*/
    private RadioButton mMotionCloseBtn;
	/** 移动侦测等级低选择按钮*/
	private RadioButton mMotionLowerBtn;
    /** 移动侦测等级中选择按钮*/
    private RadioButton mMotionMiddleBtn;
    /** 移动侦测等级高选择按钮*/
    private RadioButton mMotionHigherBtn;
    /** 声音侦测等级关闭按钮*/
    private RadioButton mSoundCloseBtn;
	/** 声音侦测等级低选择按钮*/
	private RadioButton mSoundLowerBtn;
    /** 声音侦测等级中选择按钮*/
    private RadioButton mSoundMiddleBtn;
    /** 声音侦测等级高选择按钮*/
    private RadioButton mSoundHigherBtn;
	/** 当前移动侦测值*/
	private int mCurrMoveValue;
	/** 当前声音侦测值*/
	private int mCurrSoundValue;
	/** 历史移动侦测值*/
	private int mPreMoveValue;
	/** 历史声音侦测值*/
	private int mPreSoundValue;

	/** 侦测选择项数据实体*/
	private AlarmInfo mAlarmInfo;

	/** 是否开启移动监听标识*/
	private boolean mMotionListenerEnable = true;
	/** 是否开启声音监听标识*/
	private boolean mSoundListenerEnable = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to DeviceSettingActivity, which supplies the device, the
		// channel and the progress dialog.
		mActivity = (DeviceSettingActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mainView = inflater.inflate(R.layout.dev_secure_setting_page, null);
		mMotionDetectGroup = (RadioGroup)mainView.findViewById(R.id.move_radio_group);
		mSoundDetectGroup = (RadioGroup)mainView.findViewById(R.id.sound_radio_group);
		mMotionCloseBtn  = (RadioButton)mainView.findViewById(R.id.btn_move_close);
		mMotionLowerBtn = (RadioButton)mainView.findViewById(R.id.btn_move_lower);
		mMotionMiddleBtn = (RadioButton)mainView.findViewById(R.id.btn_move_middle);
		mMotionHigherBtn = (RadioButton)mainView.findViewById(R.id.btn_move_higher);
		mSoundCloseBtn = (RadioButton)mainView.findViewById(R.id.btn_sound_close);
		mSoundLowerBtn = (RadioButton)mainView.findViewById(R.id.btn_sound_lower);
		mSoundMiddleBtn = (RadioButton)mainView.findViewById(R.id.btn_sound_middle);
		mSoundHigherBtn = (RadioButton)mainView.findViewById(R.id.btn_sound_higher);
		
		mMotionDetectGroup.setOnCheckedChangeListener(this);
		mSoundDetectGroup.setOnCheckedChangeListener(this);

		return mainView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The radio groups already exist here, which matters because the reply checks buttons
		// through setDetectView.
		requestGetDeviceSecureInfo();
	}
	
	/**
	 * 请求获取设备的安防信息
	 */
	private void requestGetDeviceSecureInfo(){
		mActivity.showProgressDialog(getString(R.string.wait));
		mActivity.mDevice.getConnection().getAlarmInfo(
				0, mActivity.mDeviceChannel, this);
	}
	
	/**
	 * 请求设置设备安防信息
	 */
	private void requestSetDeviceSecureInfo(){
		mActivity.showProgressDialog(getString(R.string.setting));
		// Motion and sound are always sent together from mAlarmInfo, even when only one group
		// changed.
		mActivity.mDevice.getConnection().setAlarmInfo(
				0, mActivity.mDeviceChannel, mAlarmInfo, this);
	}


	@Override
	public void onFailure(DeviceResult result, int errorCode) {
		DeviceCmd command = result.getRequestCommand();
		if (DeviceCmd.getAlarmInfo.equals(command)) {
			// After a failed read mAlarmInfo stays null and both previous levels stay 0; a later
			// selection then builds a new AlarmInfo holding only the two levels.
			mActivity.dismissProgressDialog();
			ToastUtil.showToast(R.string.failed_prompt);
		}else if (DeviceCmd.setAlarmInfo.equals(command)) {
			mActivity.dismissProgressDialog();
			// 设置失败，恢复为历史值
			mAlarmInfo.setSoundDetect(mPreSoundValue);
			mAlarmInfo.setMotionDetect(mPreMoveValue);
			mCurrSoundValue = mPreSoundValue;
			mCurrMoveValue = mPreMoveValue;
			setDetectView(false);
			ToastUtil.showToast(R.string.failed_prompt);
		}
	}
	
	@Override
	public void onSuccess(DeviceResult result) {
		DeviceCmd command = result.getRequestCommand();
		if (DeviceCmd.getAlarmInfo.equals(command)) {
			mActivity.dismissProgressDialog();
			GetAlarmInfoResult alarmInfoResult = (GetAlarmInfoResult)result;
			mAlarmInfo = alarmInfoResult.getAlarmInfo();
			// Current and previous start out equal, so the silent checks in setDetectView cannot
			// look like a change.
			mCurrSoundValue = mPreSoundValue = mAlarmInfo.getSoundDetect();
			mCurrMoveValue = mPreMoveValue = mAlarmInfo.getMotionDetect();
			setDetectView(false);
		}else if (DeviceCmd.setAlarmInfo.equals(command)) {
			mActivity.dismissProgressDialog();
			// mAlarmInfo still holds what was sent, so the sent levels become the baseline for the
			// next comparison.
			mPreSoundValue = mAlarmInfo.getSoundDetect();
			mPreMoveValue = mAlarmInfo.getMotionDetect();
			ToastUtil.showToast(R.string.success_prompt);
		}
	}
	
	/**
	 * 按历史侦测值设置视图
	 * @param listenerEnable 设置选中后下一次选择变化是否触发处理
	 */
	private void setDetectView(boolean listenerEnable){
		// 移动侦测
		switch (mPreMoveValue) {
		// Each case turns off the group's listener just before a setChecked that will fire it; a
		// value outside 0 to 3 checks nothing and leaves the listener on.
		case 0: // 关闭
			mMotionListenerEnable = listenerEnable;
			mMotionCloseBtn.setChecked(true);
			break;
		case 1: // 低
			mMotionListenerEnable = listenerEnable;
			mMotionLowerBtn.setChecked(true);
			break;
		case 2: // 中
			mMotionListenerEnable = listenerEnable;
			mMotionMiddleBtn.setChecked(true);
			break;
		case 3: // 高
			mMotionListenerEnable = listenerEnable;
			mMotionHigherBtn.setChecked(true);
			break;
		default:
			break;
		}
		// 选中变化回调为同步触发，未触发时同样恢复监听
		mMotionListenerEnable = true;
		// 声音侦测
		switch (mPreSoundValue) {
		case 0:
			mSoundListenerEnable = listenerEnable;
			mSoundCloseBtn.setChecked(true);
			break;
		case 1:
			mSoundListenerEnable = listenerEnable;
			mSoundLowerBtn.setChecked(true);
			break;
		case 2:
			mSoundListenerEnable = listenerEnable;
			mSoundMiddleBtn.setChecked(true);
			break;
		case 3:
			mSoundListenerEnable = listenerEnable;
			mSoundHigherBtn.setChecked(true);
			break;
		default:
			break;
		}
		mSoundListenerEnable = true;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 忽略由代码设置选中引起的变化
		if (R.id.move_radio_group == group.getId()) {
			// A group whose flag is off swallows one callback and turns its flag back on, so the
			// check made in setDetectView sends no request.
			if (!mMotionListenerEnable) {
				mMotionListenerEnable = true;
				return ;
			}
		}else if (R.id.sound_radio_group == group.getId()) {
			if (!mSoundListenerEnable) {
				mSoundListenerEnable = true;
				return ;
			}
		}
		// 更新当前选择值
		switch (checkedId) {
		case R.id.btn_move_close: // 更新当前移动侦测关闭值
			mCurrMoveValue = 0;
			break;
		case R.id.btn_move_lower:// 更新当前移动侦测低级
			mCurrMoveValue = 1;
			break;
		case R.id.btn_move_middle: // 更新当前移动侦测中级
			mCurrMoveValue = 2;
			break;
		case R.id.btn_move_higher: // 更新当前移动侦测高级
			mCurrMoveValue = 3;
			break;
		case R.id.btn_sound_close: // 更新当前声音侦测关闭值
			mCurrSoundValue = 0;
			break;
		case R.id.btn_sound_lower: // 更新当前声音侦测低级
			mCurrSoundValue = 1;
			break;
		case R.id.btn_sound_middle: // 更新当前声音侦测中级
			mCurrSoundValue = 2;
			break;
		case R.id.btn_sound_higher: // 更新当前声音侦测高级
			mCurrSoundValue = 3;
			break;
		default:
			// An unknown button id changes nothing and sends nothing.
			return;
		}
		// For example, with previous motion 1 and sound 2, picking motion high gives 3 and 2 and
		// sends a request; picking motion low again gives 1 and 2 and returns without one.
		if (mCurrMoveValue == mPreMoveValue && mCurrSoundValue == mPreSoundValue) {
			return;
		}
		// 请求设置安防设置
		if (mAlarmInfo == null) {
			mAlarmInfo = new AlarmInfo();
		}
		mAlarmInfo.setMotionDetect(mCurrMoveValue);
		mAlarmInfo.setSoundDetect(mCurrSoundValue);
		requestSetDeviceSecureInfo();
	}
}
