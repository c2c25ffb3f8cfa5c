/*
 * Lists the record plans of a device channel, lets each plan be switched on or off in place, and
 * opens DevSdcardPlanAddFragment to add or edit a plan. The list lives in the activity's
 * mRecordPlanList, so the adapter, the switch listeners and the add/edit fragment all read and
 * change the same objects. onActivityCreated installs the adapter and asks the device for the
 * plans. The reply replaces the list, adjusts ids and the activity's mRecordIds, and refreshes
 * both the add row and the list. A toggle changes the plan's status before sending the whole plan,
 * and a failed send flips that status back.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.DeviceSettingActivity;
import com.velravik.video.pad.view.MySwitch;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.RecordPlanState;
import com.velravik.video.sdk.device.entity.RecordPlan;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetRecordPlanResult;

/**
 * @Description: TF卡存储计划页面
 */
public class DevSdCardPlanSettingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DeviceResultHandler {

	/**
	 * Set in onAttach; the cast throws ClassCastException unless the host is a
	 * DeviceSettingActivity.
	 */
	private DeviceSettingActivity mActivity;
	private RelativeLayout mSdcardPlanManagerRL;
	private ImageView mAddSdcardPlanBtn;
	private ListView mSdcardPlanListView;
	private SdcardPlanAdapter mAdapter;
	/**
	 * Day names from R.array.week_day, indexed in the same order as each plan's week flags.
	 */
	private String[] mDateArray;
	/**
	 * Position of the most recent switch toggle; a setRecordPlan failure reverts the plan at this
	 * index, so only the last toggle is tracked.
	 */
	private int mOperPosition;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (DeviceSettingActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.dev_sdcard_store_setting_page, null);

		mSdcardPlanManagerRL = (RelativeLayout) view.findViewById(R.id.sdcard_plan_manager_layout);
		mAddSdcardPlanBtn = (ImageView) view.findViewById(R.id.sdcard_plan_manager_arrow);
		mSdcardPlanListView = (ListView) view.findViewById(R.id.sdcard_plan_list);

		mSdcardPlanManagerRL.setOnClickListener(this);
		mSdcardPlanListView.setOnItemClickListener(this);
		mDateArray = getResources().getStringArray(R.array.week_day);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter keeps no copy and reads mActivity.mRecordPlanList on every call, so
		// notifyDataSetChanged is all a refresh needs.
		mAdapter = new SdcardPlanAdapter();
		mSdcardPlanListView.setAdapter(mAdapter);

		requestGetSdcardPlanInfo();
	}

	/**
	 * Hides the add arrow and disables the manager row exactly when the list holds 3 plans; a null
	 * list or any other size keeps adding possible.
	 */
	private void refreshView() {
		if (null != mActivity.mRecordPlanList && 3 == mActivity.mRecordPlanList.size()) {
			mAddSdcardPlanBtn.setVisibility(View.INVISIBLE);
			mSdcardPlanManagerRL.setEnabled(false);
		} else {
			mAddSdcardPlanBtn.setVisibility(View.VISIBLE);
			mSdcardPlanManagerRL.setEnabled(true);
		}
	}

	/**
	 * 获取TF卡录像计划
	 */
	private void requestGetSdcardPlanInfo() {
		mActivity.showProgressDialog(getString(R.string.wait));
		mActivity.mDevice.getConnection().getRecordPlan(0, mActivity.mDeviceChannel, this);
	}

	/**
	 * 设置TF卡录像计划
	 */
	private void requestSetRecordPlanInfo(RecordPlan recordPlan) {
		mActivity.showProgressDialog(getString(R.string.setting));
		// The plan already carries its new status, set by SwitchChangedListener before this call.
		mActivity.mDevice.getConnection().setRecordPlan(0, mActivity.mDeviceChannel, recordPlan, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Hands the tapped plan over through the activity field; the manager row hands over null,
		// so the same fragment serves editing and adding.
		mActivity.mRecordPlan = mActivity.mRecordPlanList.get(position);
		mActivity.showFragment(new DevSdcardPlanAddFragment());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sdcard_plan_manager_layout:
				mActivity.mRecordPlan = null;
				mActivity.showFragment(new DevSdcardPlanAddFragment());
				break;
		}
	}

	@Override
	public void onFailure(DeviceResult deviceResult, int errorCode) {
		mActivity.dismissProgressDialog();
		DeviceCmd command = deviceResult.getRequestCommand();
		if (DeviceCmd.getRecordPlan.equals(command)) {
			ToastUtil.showToast(R.string.failed_prompt);
		} else if (DeviceCmd.setRecordPlan.equals(command)) {
			// revert the switch state that failed to apply
			if (RecordPlanState.CLOSE.equals(mActivity.mRecordPlanList.get(mOperPosition).getStatus())) {
				mActivity.mRecordPlanList.get(mOperPosition).setStatus(RecordPlanState.OPEN);
			} else {
				mActivity.mRecordPlanList.get(mOperPosition).setStatus(RecordPlanState.CLOSE);
			}
			// Redraws so the row's switch shows the restored status.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSuccess(DeviceResult deviceResult) {
		mActivity.dismissProgressDialog();
		DeviceCmd command = deviceResult.getRequestCommand();
		if (DeviceCmd.getRecordPlan.equals(command)) {
			GetRecordPlanResult recordPlanResult = (GetRecordPlanResult) deviceResult;
			// The device's list replaces the activity's; it may be null, and the check below and
			// the adapter treat null as empty.
			mActivity.mRecordPlanList = recordPlanResult.getRecordPlan();

			if (null != mActivity.mRecordPlanList && mActivity.mRecordPlanList.size() > 0) {
				for (RecordPlan recordPlan : mActivity.mRecordPlanList) {
					// A plan whose id is 0 is given id 1 in place.
					if (0 == recordPlan.getId()) {
						recordPlan.setId(1);
					}
					// Boxing with Integer.valueOf makes this a removal by value; on a List, a
					// plain int would pick the element at that index instead.
					mActivity.mRecordIds.remove(Integer.valueOf(recordPlan.getId()));
				}
			}

			refreshView();
			mAdapter.notifyDataSetChanged();
		} else if (DeviceCmd.setRecordPlan.equals(command)) {
			ToastUtil.showToast(R.string.success_prompt);
			// Only a redraw is needed, because the status was changed before the request was sent.
			mAdapter.notifyDataSetChanged();
		}
	}

	private class SdcardPlanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty.
			return (null != mActivity.mRecordPlanList) ? mActivity.mRecordPlanList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (null != mActivity.mRecordPlanList) ? mActivity.mRecordPlanList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the row views once per new row, so recycled rows reuse them
			// through the tag.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.dev_sdcard_plan_list_item, null, false);
				holder.mTimeTV = (TextView) convertView.findViewById(R.id.sdcard_plan_time_tv);
				holder.mDateTV = (TextView) convertView.findViewById(R.id.sdcard_plan_date_tv);
				holder.mSwitch = (MySwitch) convertView.findViewById(R.id.btn_sdcard_plan_switch);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RecordPlan recordPlan = mActivity.mRecordPlanList.get(position);
			holder.mTimeTV.setText(recordPlan.getStartTime() + "~" + recordPlan.getEndTime());
			boolean[] weekStatus = recordPlan.getWeek();
			// Joins the names of flagged days with ", "; flags true,false,true give mDateArray[0]
			// + ", " + mDateArray[2]. With no day flagged, weeks stays null, and each flagged
			// index must exist in mDateArray.
			String weeks = null;
			for (int i = 0; i < weekStatus.length; i++) {
				if (weekStatus[i]) {
					if (TextUtils.isEmpty(weeks)) {
						weeks = mDateArray[i];
					} else {
						weeks += (", " + mDateArray[i]);
					}
				}
			}
			holder.mDateTV.setText(weeks);
			holder.mSwitch.setStatus(RecordPlanState.OPEN.equals(recordPlan.getStatus()));
			// A new listener on each bind carries this row's position, because a recycled switch
			// may have served another row before.
			holder.mSwitch.setOnSwitchChangedListener(new SwitchChangedListener(position));
			return convertView;
		}

	}

	private class ViewHolder {
		public TextView mTimeTV;
		public TextView mDateTV;
		public MySwitch mSwitch;
	}

	/**
	 * Tied to one list position. Status value 1 sets OPEN and any other value sets CLOSE, then the
	 * whole plan is sent.
	 */
	private class SwitchChangedListener implements MySwitch.OnSwitchChangedListener {

		private int mPosition;

		public SwitchChangedListener(int position) {
			mPosition = position;
		}

		@Override
		public void onSwitchChanged(MySwitch switchView, int currentStatus) {
			// Stored before the request so onFailure knows which plan to revert.
			mOperPosition = mPosition;
			RecordPlan recordPlan = mActivity.mRecordPlanList.get(mPosition);
			if (1 == currentStatus) {
				recordPlan.setStatus(RecordPlanState.OPEN);
			} else {
				recordPlan.setStatus(RecordPlanState.CLOSE);
			}
			requestSetRecordPlanInfo(recordPlan);
		}

	}

}
