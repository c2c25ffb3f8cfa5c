/*
 * Lets the user turn a device's cloud storage on or off and choose how many days of recordings it
 * keeps, all through one radio group backed by platform session calls. It reads and writes shared
 * state on the host DeviceSettingActivity: the service list, the device id and mPreStorageState,
 * which records whether the service is open. A user's choice is staged in the temp fields and sent
 * with the matching request. It is copied into the confirmed fields only when onSuccess reports
 * it, and failures redraw the group from the confirmed state. Turning storage on from off takes
 * two calls in order: first the service switch, then the plan.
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
import com.velravik.video.pad.handler.HttpExceptionHandler;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.DeviceServiceState;
import com.velravik.video.sdk.platform.constant.DeviceServiceType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.RecordTotalDays;
import com.velravik.video.sdk.platform.entity.DeviceService;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetCloudStoragePlanResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.util.ArrayList;

public class DevCloudStoreSettingFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, PlatformResultHandler {
	private DeviceSettingActivity mActivity;
	private RadioButton mCloseBtn;
	private RadioButton mDay7Btn;
	private RadioButton mDay15Btn;
	private RadioButton mDay30Btn;
	private RadioButton mDay60Btn;
	private RadioButton mDay90Btn;
	private RadioButton mDay120Btn;
	private RadioButton mDay180Btn;
	private RadioGroup mCloudStoreGroup;
	/**
	 * Staged on/off choice from the last user selection; it becomes mPreStorageState only after
	 * setDeviceService succeeds.
	 */
	private boolean mTempStorageState;
	/**
	 * Retention days the platform has confirmed, or null when none is known or storage is off;
	 * setStorageRecordView draws from this value.
	 */
	private RecordTotalDays mRecordDays;
	/**
	 * Retention days from the last user selection, null for the close button; this is the value
	 * requestSetRecordInfo sends.
	 */
	private RecordTotalDays mTempRecordDays;
	
	/**
	 * When false, the next onCheckedChanged call is swallowed and the flag is set back to true, so
	 * a check made by code is not taken for a user choice and sent to the platform.
	 */
	private boolean mListenerEnable = true;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment only works inside DeviceSettingActivity, whose public
		// fields it reads and writes.
		mActivity = (DeviceSettingActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.dev_cloud_store_setting_page, null);
		mCloudStoreGroup = (RadioGroup)view.findViewById(R.id.cloud_store_setting_group);
		mCloseBtn = (RadioButton)view.findViewById(R.id.btn_cloud_store_close);
		mDay7Btn = (RadioButton)view.findViewById(R.id.btn_cloud_store_7);
		mDay15Btn = (RadioButton)view.findViewById(R.id.btn_cloud_store_15);
		mDay30Btn = (RadioButton)view.findViewById(R.id.btn_cloud_store_30);
		mDay60Btn = (RadioButton)view.findViewById(R.id.btn_cloud_store_60);
		mDay90Btn = (RadioButton)view.findViewById(R.id.btn_cloud_store_90);
		mDay120Btn = (RadioButton)view.findViewById(R.id.btn_cloud_store_120);
		mDay180Btn = (RadioButton)view.findViewById(R.id.btn_cloud_store_180);
		mCloudStoreGroup.setOnCheckedChangeListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Whether cloud storage is open comes from the activity's service list; with several
		// CLOUD_STORAGE entries the last one wins, and with no list the activity's earlier value
		// is kept.
		if (null != mActivity.mServiceList) {
			int length = mActivity.mServiceList.size();
			for (int i = 0; i < length; i++) {
				DeviceService service = mActivity.mServiceList.get(i);
				if (DeviceServiceType.CLOUD_STORAGE.equals(service.getServiceType())) {
					mActivity.mPreStorageState = DeviceServiceState.OPEN.equals(service.getServiceState());
				}
			}
		}
		
		// When storage is open, the plan is fetched and the group is drawn in onSuccess; when it
		// is closed, a fresh fragment has null mRecordDays, so close is checked.
		if (mActivity.mPreStorageState) {
			requestGetRecordInfo();
		} else {
			setStorageRecordView();
		}
	}
	
	private void requestGetRecordInfo() {
		mActivity.showProgressDialog(getString(R.string.wait));
		Velravik.getSession().getCloudStoragePlan(0, mActivity.mDeviceId, this);
	}
	
	private void requestSetRecordInfo() {
		mActivity.showProgressDialog(getString(R.string.setting));
		// Sends mTempRecordDays, so onCheckedChanged must stage the days first, including when
		// this is chained from onSuccess after the service is opened.
		Velravik.getSession().setCloudStoragePlan(0, mActivity.mDeviceId, mTempRecordDays, this);
	}
	
	private void requestSetDeviceStoreService() {
		mActivity.showProgressDialog(getString(R.string.setting));
		Velravik.getSession().setDeviceService(0, mActivity.mDeviceId, DeviceServiceType.CLOUD_STORAGE, mTempStorageState ? DeviceServiceState.OPEN : DeviceServiceState.CLOSE, this);
	}
	
	/**
	 * Checks the button that matches the confirmed days; null or any value outside the seven
	 * listed shows close. Each branch disables the listener first, so the check made here starts
	 * no request.
	 */
	private void setStorageRecordView() {
		RecordTotalDays days = mRecordDays;
		if (null != days) {
			if (RecordTotalDays.DAYS_7.equals(days)) {
				mListenerEnable = false;
				mDay7Btn.setChecked(true);
			} else if (RecordTotalDays.DAYS_15.equals(days)) {
				mListenerEnable = false;
				mDay15Btn.setChecked(true);
			} else if (RecordTotalDays.DAYS_30.equals(days)) {
				mListenerEnable = false;
				mDay30Btn.setChecked(true);
			} else if (RecordTotalDays.DAYS_60.equals(days)) {
				mListenerEnable = false;
				mDay60Btn.setChecked(true);
			} else if (RecordTotalDays.DAYS_90.equals(days)) {
				mListenerEnable = false;
				mDay90Btn.setChecked(true);
			} else if (RecordTotalDays.DAYS_120.equals(days)) {
				mListenerEnable = false;
				mDay120Btn.setChecked(true);
			} else if (RecordTotalDays.DAYS_180.equals(days)) {
				mListenerEnable = false;
				mDay180Btn.setChecked(true);
			} else {
				mListenerEnable = false;
				mCloseBtn.setChecked(true);
			}
		} else {
			mListenerEnable = false;
			mCloseBtn.setChecked(true);
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (!mListenerEnable) {
			mListenerEnable = true;
			return;
		}
		
		boolean isClose = true;
		switch (checkedId) {
		case R.id.btn_cloud_store_close:
			mTempStorageState = false;
			isClose = true;
			mTempRecordDays = null;
			break;
		case R.id.btn_cloud_store_7:
			mTempStorageState = true;
			isClose = false;
			mTempRecordDays = RecordTotalDays.DAYS_7;
			break;
		case R.id.btn_cloud_store_15:
			mTempStorageState = true;
			isClose = false;
			mTempRecordDays = RecordTotalDays.DAYS_15;
			break;
		case R.id.btn_cloud_store_30:
			mTempStorageState = true;
			isClose = false;
			mTempRecordDays = RecordTotalDays.DAYS_30;
			break;
		case R.id.btn_cloud_store_60:
			mTempStorageState = true;
			isClose = false;
			mTempRecordDays = RecordTotalDays.DAYS_60;
			break;
		case R.id.btn_cloud_store_90:
			mTempStorageState = true;
			isClose = false;
			mTempRecordDays = RecordTotalDays.DAYS_90;
			break;
		case R.id.btn_cloud_store_120:
			mTempStorageState = true;
			isClose = false;
			mTempRecordDays = RecordTotalDays.DAYS_120;
			break;
		case R.id.btn_cloud_store_180:
			mTempStorageState = true;
			isClose = false;
			mTempRecordDays = RecordTotalDays.DAYS_180;
			break;
		// Also reached by clearCheck, which reports id -1; nothing is sent.
		default:
			return;
		}

		// Close sends a switch-off only if storage is open. Choosing days while storage is closed
		// opens the service first. For example, tapping 15 days sends setDeviceService OPEN, then
		// onSuccess calls requestSetRecordInfo with DAYS_15, and its success sets mRecordDays to
		// DAYS_15. While storage is open only a changed plan is sent, and reselecting the
		// confirmed days sends nothing.
		if (isClose) {
			if (mActivity.mPreStorageState) {
				requestSetDeviceStoreService();
			}
		} else {
			if (!mActivity.mPreStorageState) {
				requestSetDeviceStoreService();
			} else if (null == mRecordDays || !mRecordDays.equals(mTempRecordDays)) {
				requestSetRecordInfo();
			}
		}
	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int errorCode) {
		// After a failure the radio group goes back to the confirmed selection, or to no selection
		// while the service is open without a confirmed plan. For a failed plan fetch the days are
		// cleared, so close is shown.
		mActivity.dismissProgressDialog();
		PlatformCmd requestCommand = result.getRequestCommand();
		if (PlatformCmd.setDeviceService.equals(requestCommand)) {
			setStorageRecordView();
		} else if (PlatformCmd.getCloudStoragePlan.equals(requestCommand)) {
			mRecordDays = null;
			setStorageRecordView();
		} else if (PlatformCmd.setCloudStoragePlan.equals(requestCommand)) {
			if (mActivity.mPreStorageState && null == mRecordDays) {
				mCloudStoreGroup.clearCheck();
			} else {
				setStorageRecordView();
			}
		}
		ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
	}
	

	@Override
	public void onOtherFailure(PlatformResult result, HttpException exception) {
		// Unlike onCommandExecFailure, no ErrorCode toast is shown, and a failed plan fetch keeps
		// mRecordDays as it was.
		new HttpExceptionHandler(this.context).handler(exception);
		mActivity.dismissProgressDialog();
		PlatformCmd requestCommand = result.getRequestCommand();
		if (PlatformCmd.setDeviceService.equals(requestCommand)) {
			setStorageRecordView();
		} else if (PlatformCmd.getCloudStoragePlan.equals(requestCommand)) {
			// the view is left unchanged when loading the plan fails
		} else if (PlatformCmd.setCloudStoragePlan.equals(requestCommand)) {
			if (mActivity.mPreStorageState && null == mRecordDays) {
				mCloudStoreGroup.clearCheck();
			} else {
				setStorageRecordView();
			}
		}
	}

	@Override
	public void onSuccess(PlatformResult result) {
		mActivity.dismissProgressDialog();
		PlatformCmd requestCommand = result.getRequestCommand();
		if (PlatformCmd.setDeviceService.equals(requestCommand)) {
			// The service switch is confirmed here. Opening chains the plan request with the
			// staged days, which reopens the progress dialog just closed. Closing stores the null
			// days staged by the close button.
			mActivity.mPreStorageState = mTempStorageState;
			if (mTempStorageState) {
				requestSetRecordInfo();
			}else{
				mRecordDays = mTempRecordDays;
			}
			// Builds the new cloud storage entry and swaps it into the activity's shared list, so
			// the stored state matches the switch just confirmed.
			DeviceService serviceChanged = new DeviceService();
			serviceChanged.setDeviceId(mActivity.mDeviceId);
			serviceChanged.setExpireTime(0L);
			serviceChanged.setServiceArg("");
			serviceChanged.setServiceState(mActivity.mPreStorageState ? DeviceServiceState.OPEN : DeviceServiceState.CLOSE);
			serviceChanged.setServiceType(DeviceServiceType.CLOUD_STORAGE);
			if (null != mActivity.mServiceList) {
				for (DeviceService service : mActivity.mServiceList) {
					// The removal happens inside the for-each, so the break right after it keeps
					// the iterator from taking another step, which could throw
					// ConcurrentModificationException; only the first matching entry is replaced.
					if (service.getServiceType() == DeviceServiceType.CLOUD_STORAGE) {
						mActivity.mServiceList.remove(service);
						break;
					}
				}
			} else {
				mActivity.mServiceList = new ArrayList<DeviceService>();
			}
			mActivity.mServiceList.add(serviceChanged);
		} else if (PlatformCmd.getCloudStoragePlan.equals(requestCommand)) {
			GetCloudStoragePlanResult getCloudStoragePlanResult = (GetCloudStoragePlanResult) result;
			// Staged and confirmed days both take the fetched value, so reselecting it later sends
			// nothing; for example, DAYS_30 checks mDay30Btn with the listener skipped.
			mTempRecordDays = getCloudStoragePlanResult.getRecordTotalDays();
			mRecordDays = mTempRecordDays;
			setStorageRecordView();
		} else if (PlatformCmd.setCloudStoragePlan.equals(requestCommand)) {
			// The plan is confirmed only here, so a failed set leaves mRecordDays at its previous
			// value for the failure handlers to redraw.
			mRecordDays = mTempRecordDays;
			ToastUtil.showToast(R.string.success_prompt);
		}
	}
}
